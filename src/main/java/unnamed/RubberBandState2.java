/*
 * Graph interaction state that drags an outline of the pressed node and then moves the node to it.
 * mousePressed records the press point and the node. Each drag offsets the node's position by the
 * mouse movement, clamps it at zero and redraws the outline. mouseReleased reports the final
 * rectangle to the GraphMouseHandler if a drag took place. reset then hands control back to the
 * select state.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class RubberBandState2 implements IGraphOptState {
   private GraphMouseHandler graph = null;
   private boolean dragging = false;
   /**
    * Press coordinates in the event source's space; later drag points are measured against them.
    */
   private int pressX = -1;
   private int pressY = -1;
   /**
    * Last outline drawn; null means no earlier rectangle exists for the next drawRubberRectangle
    * call.
    */
   private Rectangle rubberRect = null;
   private RoundedBoxNode pressedNode = null;

   public RubberBandState2(GraphMouseHandler graph) {
      this.graph = graph;
   }

   public final void mouseClicked(Object source, MouseEvent event) {
   }

   public final void mouseDragged(Object source, MouseEvent event) {
      this.dragging = true;
      GraphCanvas canvas = this.graph.getGraph();
      Point point;
      int x = (point = event.getPoint()).x - this.pressX;
      int y = point.y - this.pressY;
      // Example: node at getX2()=100, getY()=40, pressed at (10,10) and dragged to (5,30). The
      // movement is (-5,20), so the outline's top-left is (95,60). A result below 0 is clamped to
      // 0.
      x = this.pressedNode.getX2() + x;
      y = this.pressedNode.getY() + y;
      if (x < 0) {
         x = 0;
      }

      if (y < 0) {
         y = 0;
      }

      int width = this.pressedNode.getWidth();
      int height = this.pressedNode.getHeight();
      Rectangle rect = new Rectangle(x, y, width, height);
      Graphics graphics = canvas.getGraphics();
      Color background = canvas.getBackground();
      // The boolean tells RubberTool whether a previous rectangle exists, and both the previous
      // and the new rectangle are passed.
      RubberTool.drawRubberRectangle(graphics, this.rubberRect != null, background, this.rubberRect, rect, 1);
      this.rubberRect = rect;
   }

   public final void mouseEntered(Object source, MouseEvent event) {
   }

   public final void mouseExited(Object source, MouseEvent event) {
   }

   public final void mouseMoved(Object source, MouseEvent event) {
   }

   public final void mousePressed(Object source, MouseEvent event) {
      this.dragging = false;
      Point point = event.getPoint();
      this.pressX = point.x;
      this.pressY = point.y;
      this.pressedNode = (RoundedBoxNode)source;
   }

   public final void mouseReleased(Object source, MouseEvent event) {
      // A press and release without movement only resets; rubberRect would be null then, so it is
      // never read.
      if (this.dragging) {
         GraphCanvas canvas = this.graph.getGraph();
         this.graph.notifyMoveNode(this.pressedNode, this.rubberRect.x, this.rubberRect.y, this.rubberRect.width, this.rubberRect.height);
         canvas.repaint();
      }

      this.reset();
   }

   public final void reset() {
      // Every release ends here, so this state handles a single press, drag and release before the
      // select state takes over again.
      this.graph.setCurrentState(this.graph.getSelectState());
      this.dragging = false;
      this.rubberRect = null;
   }

   public final void rightMouseReleased(Object source, MouseEvent event) {
   }
}
