/*
 * Starts drag-and-drop from the owning PaneInputDelegate's pane when a drag gesture begins on the
 * pane's current control at hit area 8; the pane is passed as the transferable data and the
 * delegate as the drag source listener.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IControlMgr;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

final class ControlDragGestureListener implements DragGestureListener {
  private PaneInputDelegate owner;

  ControlDragGestureListener(PaneInputDelegate owner) {
    this.owner = owner;
  }

  @Override
  public final void dragGestureRecognized(DragGestureEvent event) {
    PaneInputDelegate delegate = this.owner;
    Point dragOrigin = event.getDragOrigin();
    boolean draggable = false;
    IControlMgr controlMgr = delegate.pane.getControlMgr();
    IBillFormControl control = delegate.pane.findCurrentControl(controlMgr);
    int hitArea;
    // a drag only starts when the origin hits area 8 of a found control
    if (control != null && (hitArea = delegate.pane.indexAt(dragOrigin)) == 8) {
      draggable = true;
    }

    if (draggable) {
      // A null cursor leaves the drag cursor to the drag system's default.
      event.startDrag(null, delegate.pane, delegate);
    }

  }
}
