/*
 * Graph tool state that draws a rectangle with the left mouse button to create a new node. A press
 * records the start corner, and each drag redraws a rubber-band outline. A release repaints the
 * graph and asks the graph listener for a node of the dragged size in active-layer coordinates,
 * then asks it to return to the normal state.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class RubberBandOptState implements IOptState {
   private GraphMouseHandler2 graph = null;
   private Rectangle rubberRect = null;
   private int startX = -1;
   private int startY = -1;
   /**
    * Set only by a left-button press; any other button clears it, so later drags and releases are
    * ignored.
    */
   private boolean dragging = false;

   public RubberBandOptState(GraphMouseHandler2 graph) {
      this.graph = graph;
   }

   public final void mouseClicked(Object source, MouseEvent event) {
   }

   public final void mouseDragged(Object source, MouseEvent event) {
      if (!this.dragging) {
         return;
      }

      Point point;
      // Normalises to the top-left corner and a positive size, so dragging up or left works. From
      // (50,40) to (20,100) this gives x 20, y 40, width 30 and height 60.
      int x = Math.min(this.startX, (point = event.getPoint()).x);
      int y = Math.min(this.startY, point.y);
      int width = Math.abs(point.x - this.startX);
      int height = Math.abs(point.y - this.startY);
      Rectangle rect = new Rectangle(x, y, width, height);
      Graphics graphics = this.graph.graph.getGraphics();
      Color background = this.graph.graph.getBackground();
      // Passes the previous rectangle so the tool can erase it before drawing the new one; the
      // first drag has no previous rectangle.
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
      if (event.getButton() == MouseEvent.BUTTON1) {
         this.dragging = true;
         Point point = event.getPoint();
         this.startX = point.x;
         this.startY = point.y;
      } else {
         this.dragging = false;
      }

   }

   public final void mouseReleased(Object source, MouseEvent event) {
      if (!this.dragging) {
         return;
      }

      Point point = event.getPoint();
      // Dropping the rubber rectangle and repainting clears the outline from the graph.
      this.rubberRect = null;
      ExGraphPanel panel = this.graph.graph;
      this.graph.graph.repaint();
      int x = Math.min(this.startX, point.x);
      int y = Math.min(this.startY, point.y);
      int width = Math.abs(point.x - this.startX);
      int height = Math.abs(point.y - this.startY);
      // A small drag, even a plain click, still gives a node at least as large as the default node
      // size.
      if (width < FlowNode.DEFAULT_WIDTH) {
         width = FlowNode.DEFAULT_WIDTH;
      }

      if (height < FlowNode.DEFAULT_HEIGHT) {
         height = FlowNode.DEFAULT_HEIGHT;
      }

      // Converts from panel to active-layer coordinates by subtracting the layer's origin.
      x -= panel.getActiveLayer().getX();
      y -= panel.getActiveLayer().getY();
      this.graph.graphListener.fireNewNode(x, y, width, height, this.graph.linkType);
      // After one node is created, the tool hands control back to the normal state.
      this.graph.graphListener.fireResetNormalOptState();
   }

   public final void reset() {
   }

   public final void rightMouseReleased(Object source, MouseEvent event) {
   }

   public final void resetRubber() {
   }
}
