/*
 * Calls adjustPopupSize on the given DicTreePopup each time the watched component is resized;
 * hidden, moved and shown events are ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResizeRelayListener implements ComponentListener {
	private DicTreePopup target;

	ResizeRelayListener(DicTreePopup target) {
		this.target = target;
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		this.target.adjustPopupSize();
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}
}
