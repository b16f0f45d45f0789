package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The scroll lock toggle: each press flips autoScroll, so while locked the caret stays where the
 * user left it as new output arrives.
 */
final class ScrollLockActionListener implements ActionListener {
	private ConsolePanel panel;

	ScrollLockActionListener(ConsolePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.panel.autoScroll = !this.panel.autoScroll;
	}
}
