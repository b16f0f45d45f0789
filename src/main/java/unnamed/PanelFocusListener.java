package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Repaints the image panel when it gains or loses the focus.
 */
final class PanelFocusListener implements FocusListener {
	private ImageHolderPanel panel;

	PanelFocusListener(ImageHolderPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		this.panel.repaint();
	}

	@Override
	public final void focusLost(FocusEvent e) {
		this.panel.repaint();
	}
}
