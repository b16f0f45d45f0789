/*
 * Graph editing state that draws a rubber-band rectangle while the mouse is dragged. On release it
 * adds a node at the release point and hands control back to the host's select state. mousePressed
 * records the anchor, mouseDragged redraws the rectangle from anchor to cursor, and mouseReleased
 * clears it and repaints; the other callbacks do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class RubberBandSelectState2 implements IGraphOptState {
  private GraphMouseHandler graphHost = null;
  private Rectangle rubberRect = null;
  /**
   * Both start at -1 until the first press, so a drag before any press measures from (-1, -1).
   */
  private int startX = -1;
  private int startY = -1;

  public RubberBandSelectState2(GraphMouseHandler graphView) {
    this.graphHost = graphView;
  }

  /**
   * The node goes at the release point rather than inside the rectangle; rubberRect is not passed
   * on to notifyNewNode.
   */
  @Override
  public final void mouseReleased(Object object, MouseEvent e) {
    // 添加节点
    Point point = e.getPoint();
    // Clearing rubberRect before the repaint means the next drag starts with no previous rectangle
    // to hand to RubberTool.
    this.rubberRect = null;

    GraphCanvas graph = this.graphHost.getGraph();
    graph.repaint();
    this.graphHost.notifyNewNode(point.x, point.y);

    this.graphHost.setCurrentState(this.graphHost.getSelectState());
  }

  @Override
  public final void mouseClicked(Object object, MouseEvent e) {
  }

  @Override
  public final void mousePressed(Object object, MouseEvent e) {

    Point point = e.getPoint();
    this.startX = point.x;
    this.startY = point.y;

  }

  @Override
  public final void mouseDragged(Object object, MouseEvent e) {
    Point currentPoint = e.getPoint();

    // min and abs normalize the rectangle for any drag direction: anchor (50, 40) with cursor (20,
    // 70) gives x 20, y 40, width 30, height 30.
    int rectX = Math.min(this.startX, currentPoint.x);
    int rectY = Math.min(this.startY, currentPoint.y);

    int rectWidth = Math.abs(currentPoint.x - this.startX);
    int rectHeight = Math.abs(currentPoint.y - this.startY);

    Rectangle rubberRectangle = new Rectangle(rectX, rectY, rectWidth, rectHeight);
    GraphCanvas graph = this.graphHost.getGraph();
    Graphics graphics = graph.getGraphics();
    Color backgroundColor = graph.getBackground();

    // RubberTool receives the flag, the background colour, the previous rectangle and the new one;
    // on the first drag after a release the flag is false and the previous rectangle is null.
    boolean hasRubberRect = (this.rubberRect != null);
    RubberTool.drawRubberRectangle(graphics, hasRubberRect, backgroundColor,
            this.rubberRect, rubberRectangle, 1);
    // Stored so that the next drag event can hand it to RubberTool as the previous rectangle.
    this.rubberRect = rubberRectangle;

  }

  @Override
  public final void mouseExited(Object object, MouseEvent e) {
  }

  @Override
  public final void mouseEntered(Object object, MouseEvent e) {
  }

  @Override
  public final void mouseMoved(Object object, MouseEvent e) {
  }

  @Override
  public final void rightMouseReleased(Object object, MouseEvent e) {
  }

  @Override
  public final void reset() {

  }

}
