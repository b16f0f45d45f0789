/*
 * Starts dragging a grid cell when a drag gesture is recognized, but only while the owning state
 * is the context's current state. The owning state also serves as the drag source listener.
 */
package unnamed;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

final class CellDragGestureListener implements DragGestureListener {
	private ColumnDragGridState owner;

	CellDragGestureListener(final ColumnDragGridState owner) {
		this.owner = owner;
	}

	/**
	 * 當拖動手勢被識別時進行拖動動作。
	 */
	@Override
	public final void dragGestureRecognized(final DragGestureEvent dge) {
		if (this.owner.context.getCurrentState() == this.owner) {
			final Point dragOrigin = dge.getDragOrigin();
			final CellIdTransferable transferable;
			// The drag starts only if the cell hit at the drag origin gives a valid transferable.
			// Its flavors are set up before startDrag hands it off.
			if ((transferable = new CellIdTransferable(this.owner.context.hitTestCell(dragOrigin, true))).isValid()) {
				transferable.initDataFlavors();
				dge.startDrag(null, transferable, this.owner);
			}
		}
	}
}
