/*
 * Component listener that reacts only to resizing, asking the owning DicTreePopup to adjust its
 * popup size; hidden, moved and shown events are ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResizeHandler implements ComponentListener {
	private DicTreePopup owner;

	ResizeHandler(DicTreePopup owner) {
		this.owner = owner;
	}

	public final void componentHidden(ComponentEvent event) {
	}

	public final void componentMoved(ComponentEvent event) {
	}

	public final void componentResized(ComponentEvent event) {
		this.owner.adjustPopupSize();
	}

	public final void componentShown(ComponentEvent event) {
	}
}
