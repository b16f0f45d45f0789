/*
 * Graph-editor state for reshaping a connector by dragging. mousePressed records the edge under
 * the mouse. Each drag erases the previous pair of rubber-band lines and draws two new ones: from
 * the route start to the mouse, and from the mouse to the route end. mouseReleased reports the
 * final point and snap flag to the GraphMouseHandler, repaints, and returns it to its select
 * state. The prev fields carry the last drawn lines between drag events so they can be erased.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class RubberBandSelector implements IGraphOptState {
  @Override
  public final void mouseClicked(Object source, MouseEvent e) {

  }

  @Override
  public final void mouseDragged(Object source, MouseEvent e) {
    dragged = true;
    ArrowConnector arrowConnector = selectedItem.getRoute();
    Point mousePoint = new Point(e.getPoint());
    Point startPoint = new Point(arrowConnector.getStartX(),arrowConnector.getStartY());

    ArrowConnector route = selectedItem.getRoute();
    if(route.hasChildren()) {
      // For a route with children, a mouse within 6 pixels of the straight start-to-end segment
      // jumps to the route midpoint; a distance of 4 snaps, while 7 clears snapped.
      double distance = route.pointToSegmentDistance(route.getStartX(), route.getStartY(), route.getEndX(), route.getEndY(), mousePoint.x, mousePoint.y);
      if(distance < 6) {
        mousePoint.x = route.getMidX();
        mousePoint.y = route.getMidY();
        snapped = true;
      }
      else {
        snapped = false;
      }
    }

    Point startPoint1 = new Point(mousePoint.x, mousePoint.y);
    Point startPoint2 = new Point(mousePoint.x, mousePoint.y);
    Point endPoint = new Point(arrowConnector.getEndX(), arrowConnector.getEndY());

    GraphCanvas graph = this.graphView.getGraph();
    Graphics g = graph.getGraphics();
    Color bgColor = graph.getBackground();
    // The boolean tells RubberTool whether an earlier line exists to erase in the background
    // color; it is false on the first drag.
    RubberTool.drawSolidRubberLine(g, (prevStartA != null), bgColor, prevStartA, prevEndA, startPoint, startPoint1, 1);
    RubberTool.drawSolidRubberLine(g, (prevStartB != null), bgColor, prevStartB, prevEndB, startPoint2, endPoint, 1);
    prevStartA = startPoint;
    prevEndA = startPoint1;
    prevStartB = startPoint2;
    prevEndB = endPoint;
  }

  @Override
  public final void mouseEntered(Object source, MouseEvent e) {

  }

  @Override
  public final void mouseExited(Object source, MouseEvent e) {

  }

  @Override
  public final void mouseMoved(Object source, MouseEvent e) {

  }

  @Override
  public final void mousePressed(Object source, MouseEvent e) {
    this.selectedItem = (ConnectorEdge)source;
  }

  @Override
  public final void mouseReleased(Object source, MouseEvent e) {
    // A press and release with no drag only repaints and resets.
    if(dragged && selectedItem != null) {
      Point curMousePos = e.getPoint();
      graphView.notifyReshapeLink(selectedItem, curMousePos, snapped);
    }

    this.graphView.getGraph().repaint();
    reset();
  }

  @Override
  public final void rightMouseReleased(Object source, MouseEvent e) {

  }

  @Override
  public final void reset() {
    // Besides clearing drag data, reset hands control back to the handler's select state.
    graphView.setCurrentState(graphView.getSelectState());
    selectedItem = null;
    dragged = false;
    prevStartA = null;
    prevEndA = null;
    prevStartB = null;
    prevEndB = null;
    snapped = false;
  }
  public RubberBandSelector(GraphMouseHandler graph) {
    this.graphView = graph;
  }

  private GraphMouseHandler graphView = null;
  private ConnectorEdge selectedItem = null;
  private boolean dragged = false;
  private Point prevStartA = null;
  private Point prevEndA = null;
  private Point prevStartB = null;
  private Point prevEndB = null;

  private boolean snapped = false;
}
