package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click focuses the image panel; the popup trigger opens its "save as" menu when it shows an
 * image.
 */
final class PanelMouseListener extends MouseAdapter {
	private ImageHolderPanel panel;

	PanelMouseListener(ImageHolderPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		this.panel.requestFocusInWindow();
		this.showPopup(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		this.showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && this.panel.image != null) {
			this.panel.popupMenu.show(this.panel, e.getX(), e.getY());
		}
	}
}
