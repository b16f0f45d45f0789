/*
 * Tracks dragging one end of an existing entity connection onto a new field node. A press on a
 * connection handle records the connection and which end was grabbed. Movement redraws a rubber
 * line from the fixed end to the pointer. The link is redirected either on release after a drag,
 * or on release after a second press while hovering. Every exit path goes through reset, which
 * also hands control back to the view's select state.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class LinkDragState
  implements IOptState
{
  private OptStateMouseListener view = null;
  private EntityConnection dragSource = null;
  /**
   * Handle index from getHandleAt: 0 or 1 for an end, -1 when none is grabbed.
   */
  private int dragSide = -1;
  /**
   * Last segment drawn, passed back to RubberTool with a flag telling it whether an earlier line
   * exists.
   */
  private Point prevStart = null;
  private Point prevEnd = null;
  /**
   * Counts presses in one gesture. Only the first press picks the connection and handle.
   */
  private int clickCount = 0;
  private boolean dragged = false;
  private boolean hovered = false;

  public LinkDragState(OptStateMouseListener view) {
    this.view = view;
  }

  public final void mouseClicked(Object src, MouseEvent e) {
  }

  public final void mouseDragged(Object src, MouseEvent e) {
    this.dragged = true;
    this.hovered = false;
    updateRubberLine(e);
  }

  public final void mouseEntered(Object src, MouseEvent e) {
  }

  public final void mouseExited(Object src, MouseEvent e) {
  }

  public final void mouseMoved(Object src, MouseEvent e) {
    this.dragged = false;
    this.hovered = true;
    updateRubberLine(e);
  }

  private void updateRubberLine(MouseEvent e) {
    // Movement without a grabbed connection abandons the gesture and returns to the select state.
    if (this.dragSource == null) {
      reset();
      return;
    }
    Point point = e.getPoint();
    Object hit = this.view.host.getModel().hitTest(point.x, point.y);
    if ((hit instanceof BillFieldNode) && (!((BillFieldNode)hit).showHint))
      this.view.host.useHandCursor();
    else {
      this.view.host.useNoDropCursor();
    }
    Point end = new Point(0, 0);
    Point start = new Point(0, 0);
    // Dragging side 0 keeps the x2/y2 end fixed, and side 1 keeps the x1/y1 end fixed. The line
    // runs from the fixed end to the pointer.
    if (this.dragSide == 0) {
      start.setLocation(this.dragSource.x2, this.dragSource.y2);
      end.setLocation(point.x, point.y);
    } else if (this.dragSide == 1) {
      start.setLocation(this.dragSource.x1, this.dragSource.y1);
      end.setLocation(point.x, point.y);
    } else {
      return;
    }
    Graphics g = this.view.host.getGraphics();
    // The current line becomes the previous one only after drawing, so the next move can pass it
    // back.
    RubberTool.drawSolidRubberLine(g, this.prevStart != null, this.view.host.getBackground(), this.prevStart, this.prevEnd, start, end, 1);

    this.prevStart = start;
    this.prevEnd = end;
  }

  public final void mousePressed(Object src, MouseEvent e) {
    // src must be an EntityConnection, or the cast throws. A press that misses both handles resets
    // at once.
    if (this.clickCount == 0) {
      this.dragSource = ((EntityConnection)src);
      if (this.dragSource == null) {
        reset();
        return;
      }
      this.dragSide = this.dragSource.getHandleAt(e.getPoint());
      if (this.dragSide == -1) {
        reset();
        return;
      }
    }
    this.clickCount += 1;
  }

  public final void mouseReleased(Object src, MouseEvent e) {
    if (this.dragSource == null) {
      reset();
      return;
    }
    // Example: press and release without moving leaves clickCount 1 and both flags false, so
    // nothing happens. A later move sets hovered, a second press makes clickCount 2, and this
    // release finishes the link.
    if (this.hovered)
    {
      if (this.clickCount == 2) {
        finishLink(e.getPoint());
      }
      reset();

      return;
    }
    // A release that is neither dragged nor hovered keeps the state, so the gesture can continue
    // in hover mode.
    if (this.dragged) {
      finishLink(e.getPoint());
      reset();
    }
  }

  /**
   * Dropping anywhere other than a field node cancels the gesture.
   */
  private void finishLink(Point point)
  {
    Object hit = this.view.host.getModel().hitTest(point.x, point.y);
    if ((hit == null) || (!(hit instanceof BillFieldNode))) {
      reset();
      return;
    }
    BillFieldNode field = (BillFieldNode)hit;
    // Side 0 replaces the from end and keeps dragSource.to. Side 1 keeps dragSource.from and
    // replaces the to end. Fields with showHint set are ignored without resetting here, and
    // callers reset afterwards.
    if ((this.dragSide == 0) && (!field.showHint)) {
      this.view.host.getGraph().fireRedirectLink(field, this.dragSource.to, this.dragSource);
    }
    else
      if ((this.dragSide == 1) && (!field.showHint))
        this.view.host.getGraph().fireRedirectLink(this.dragSource.from, field, this.dragSource);
  }

  public final void reset()
  {
    if (this.dragSource != null) {
      this.dragSource.hoveredHandle = -1;
      this.dragSource = null;
    }
    // The graph is marked modified on every reset, including cancelled gestures.
    this.view.host.getGraph().setModify(true, true);
    this.view.currentState = this.view.selectState;
    this.prevStart = null;
    this.prevEnd = null;
    this.clickCount = 0;
    this.dragged = false;
    this.hovered = false;
  }
}
