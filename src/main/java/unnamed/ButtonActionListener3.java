package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Search button of the operation list: finds the next operation whose key or caption contains the
 * search text, ignoring case.
 */
final class ButtonActionListener3 implements ActionListener {
	private OptManagerPanel2 panel;

	ButtonActionListener3(OptManagerPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		OptManagerPanel2.findNext(this.panel);
	}
}
