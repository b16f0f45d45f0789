package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Re-points one end of an existing connection. Pressing on an end handle picks it. Then either
 * drag and release over a field, or release, move, and click again.
 */
public final class LinkDragState
  implements IOptState
{
  private OptStateMouseListener view = null;
  private EntityConnection dragSource = null;
  /**
   * With side 0 the start end moves and (x2, y2) stays fixed. With side 1 the far end moves and
   * (x1, y1) stays fixed. -1 means no handle.
   */
  private int dragSide = -1;
  /**
   * The previous rubber line is passed back to drawSolidRubberLine together with a flag telling it
   * that one was drawn.
   */
  private Point prevStart = null;
  private Point prevEnd = null;
  private int clickCount = 0;
  private boolean dragged = false;
  private boolean hovered = false;

  public LinkDragState(OptStateMouseListener paramOptStateMouseListener) {
    this.view = paramOptStateMouseListener;
  }

  public final void mouseClicked(Object paramObject, MouseEvent paramMouseEvent) {
  }

  public final void mouseDragged(Object paramObject, MouseEvent paramMouseEvent) {
    this.dragged = true;
    this.hovered = false;
    updateRubberLine(paramMouseEvent);
  }

  public final void mouseEntered(Object paramObject, MouseEvent paramMouseEvent) {
  }

  public final void mouseExited(Object paramObject, MouseEvent paramMouseEvent) {
  }

  public final void mouseMoved(Object paramObject, MouseEvent paramMouseEvent) {
    this.dragged = false;
    this.hovered = true;
    updateRubberLine(paramMouseEvent);
  }

  private void updateRubberLine(MouseEvent paramMouseEvent) {
    if (this.dragSource == null) {
      reset();
      return;
    }
    Point localPoint1 = paramMouseEvent.getPoint();
    Object localObject = this.view.host.getModel().hitTest(localPoint1.x, localPoint1.y);
    // The target hint only shows over a BillFieldNode whose showHint is false, the same rule
    // finishLink applies.
    if ((localObject instanceof BillFieldNode) && (!((BillFieldNode)localObject).showHint))
      this.view.host.useHandCursor();
    else {
      this.view.host.useNoDropCursor();
    }
    Point localPoint2 = new Point(0, 0);
    Point localPoint3 = new Point(0, 0);
    if (this.dragSide == 0) {
      localPoint3.setLocation(this.dragSource.x2, this.dragSource.y2);
      localPoint2.setLocation(localPoint1.x, localPoint1.y);
    } else if (this.dragSide == 1) {
      localPoint3.setLocation(this.dragSource.x1, this.dragSource.y1);
      localPoint2.setLocation(localPoint1.x, localPoint1.y);
    } else {
      return;
    }
    // Draws straight onto the host's Graphics outside of paint, so the next repaint clears it.
    Graphics localGraphics = this.view.host.getGraphics();
    RubberTool.drawSolidRubberLine(localGraphics, this.prevStart != null, this.view.host.getBackground(), this.prevStart, this.prevEnd, localPoint3, localPoint2, 1);

    this.prevStart = localPoint3;
    this.prevEnd = localPoint2;
  }

  public final void mousePressed(Object paramObject, MouseEvent paramMouseEvent) {
    if (this.clickCount == 0) {
      this.dragSource = ((EntityConnection)paramObject);
      if (this.dragSource == null) {
        reset();
        return;
      }
      paramObject = paramMouseEvent.getPoint();
      this.dragSide = this.dragSource.getHandleAt((Point)paramObject);
      if (this.dragSide == -1) {
        reset();
        return;
      }
    }
    this.clickCount += 1;
  }

  public final void mouseReleased(Object paramObject, MouseEvent paramMouseEvent) {
    if (this.dragSource == null) {
      reset();
      return;
    }
    // In two-click mode the link is finished only on the release after the second press. Any other
    // release while hovering just cancels.
    if (this.hovered)
    {
      if (this.clickCount == 2) {
        finishLink(paramMouseEvent.getPoint());
      }
      reset();

      return;
    }
    // A press and release with no movement keeps the state waiting for the second click.
    if (this.dragged) {
      finishLink(paramMouseEvent.getPoint());
      reset();
    }
  }

  private void finishLink(Point paramPoint)
  {
    Object localObject = this.view.host.getModel().hitTest(paramPoint.x, paramPoint.y);
    if ((localObject == null) || (!(localObject instanceof BillFieldNode))) {
      reset();
      return;
    }
    BillFieldNode localBillFieldNode1 = (BillFieldNode)localObject;
    // Fields with showHint set are refused, and the connection is left unchanged.
    if ((this.dragSide == 0) && (!localBillFieldNode1.showHint)) {
      this.view.host.getGraph().fireRedirectLink(localBillFieldNode1, this.dragSource.to, this.dragSource);
    }
    else
      if ((this.dragSide == 1) && (!localBillFieldNode1.showHint))
        this.view.host.getGraph().fireRedirectLink(this.dragSource.from, localBillFieldNode1, this.dragSource);
  }

  public final void reset()
  {
    if (this.dragSource != null) {
      this.dragSource.hoveredHandle = -1;
      this.dragSource = null;
    }
    // This always marks the designer modified and returns to the select state, even when no link
    // was redirected.
    this.view.host.getGraph().setModify(true, true);
    this.view.currentState = this.view.selectState;
    this.prevStart = null;
    this.prevEnd = null;
    this.clickCount = 0;
    this.dragged = false;
    this.hovered = false;
  }
}
