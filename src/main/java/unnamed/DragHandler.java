/*
 * A mouse listener that drives a DockingUtil drag. Each drag event moves the drag position to the
 * pointer and then refreshes the drag. Enter and exit events set the owner's mouseOutside flag,
 * and release ends the drag of the owner's current dragItem. mouseMoved does nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class DragHandler extends MouseAdapter implements MouseMotionListener {
    private DockingUtil owner;

    @Override
    public final void mouseMoved(MouseEvent event) {
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        // The position has to move before updateDrag runs, so that the update works from the new
        // point.
        this.owner.moveDragTo(event.getPoint());
        this.owner.updateDrag();
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        // mouseOutside is state held by DockingUtil, and this handler only toggles it.
        this.owner.mouseOutside = false;
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        this.owner.mouseOutside = true;
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        // Hands the owner's own dragItem back to endDrag.
        this.owner.endDrag(this.owner.dragItem);
    }

    private DragHandler(DockingUtil dockingUtil) {
        this.owner = dockingUtil;
    }

    DragHandler(DockingUtil dockingUtil, byte marker) {
        this(dockingUtil);
    }
}
