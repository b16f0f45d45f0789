/*
 * Handles the mouse while a point on a graph link is dragged. mousePressed takes the link and its
 * line from a ValuePair. mouseDragged draws two rubber segments, one from the line's start to the
 * pointer and one from the pointer to the line's end. mouseReleased reports the final point to the
 * graph listener, repaints, and returns the editor to its default state. The endpoints drawn last
 * are kept, so each drag event erases the previous segments before drawing the new ones.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class ReshapeLinkHandler implements IOptState {
   private GraphMouseHandler2 editor = null;
   private LinkElement link = null;
   private LinkLine line = null;
   /**
    * Endpoints drawn on the previous drag event, which are null before the first drag, so nothing
    * is erased then.
    */
   private Point lastStartA = null;
   private Point lastEndA = null;
   private Point lastStartB = null;
   private Point lastEndB = null;
   /**
    * A press and release without movement leaves this false, and then no reshape is fired.
    */
   private boolean dragged = false;
   private boolean snapped = false;

   public ReshapeLinkHandler(GraphMouseHandler2 editor) {
      this.editor = editor;
   }

   @Override
   public final void mouseClicked(Object source, MouseEvent event) {
   }

   @Override
   public final void mouseDragged(Object source, MouseEvent event) {
      this.dragged = true;
      Point point = new Point(event.getPoint());
      Point startA = new Point(this.line.getXBegin(), this.line.getYBegin());
      // Snapping is tried only when the line has children. A pointer whose minTriangleDistance to
      // the start-to-end line is under 6.0 is moved to the line's stored midpoint.
      if (this.line.hasChildren()) {
         // snap to the middle point when the drag point comes close to the line
         if (TriangleArea.minTriangleDistance(this.line.getXBegin(), this.line.getYBegin(), this.line.endX, this.line.endY, point.x, point.y) < 6.0D) {
            point.x = this.line.midX;
            point.y = this.line.midY;
            this.snapped = true;
         } else {
            this.snapped = false;
         }
      }

      Point endA = new Point(point.x, point.y);
      Point startB = new Point(point.x, point.y);
      Point endB = new Point(this.line.endX, this.line.endY);
      Graphics graphics = this.editor.graph.getGraphics();
      Color background = this.editor.graph.getBackground();
      // erase the previous rubber lines and draw the new ones
      RubberTool.drawSolidRubberLine(graphics, this.lastStartA != null, background, this.lastStartA, this.lastEndA, startA, endA, 1);
      RubberTool.drawSolidRubberLine(graphics, this.lastStartB != null, background, this.lastStartB, this.lastEndB, startB, endB, 1);
      this.lastStartA = startA;
      this.lastEndA = endA;
      this.lastStartB = startB;
      this.lastEndB = endB;
   }

   @Override
   public final void mouseEntered(Object source, MouseEvent event) {
   }

   @Override
   public final void mouseExited(Object source, MouseEvent event) {
   }

   @Override
   public final void mouseMoved(Object source, MouseEvent event) {
   }

   @Override
   public final void mousePressed(Object source, MouseEvent event) {
      // source must be a ValuePair holding a LinkElement key and a LinkLine value, or the casts
      // throw.
      ValuePair pair = (ValuePair)source;
      this.link = (LinkElement)pair.key;
      this.line = (LinkLine)pair.value;
   }

   @Override
   public final void mouseReleased(Object source, MouseEvent event) {
      if (this.dragged && this.link != null) {
         // The raw release point is passed, not the snapped midpoint, together with the snapped
         // flag from the last drag event.
         Point point = event.getPoint();
         this.editor.graphListener.fireReshapeLink(this.link, this.line, point, this.snapped);
      }

      // The repaint runs whether or not a reshape was fired.
      this.editor.graph.repaint();
      this.reset();
   }

   @Override
   public final void rightMouseReleased(Object source, MouseEvent event) {
   }

   @Override
   public final void resetRubber() {
   }

   @Override
   public final void reset() {
      // Handing control back to the editor's default state ends this handler's turn, and every
      // field is reset for the next press.
      this.editor.currentState = this.editor.defaultState;
      this.link = null;
      this.line = null;
      this.dragged = false;
      this.lastStartA = null;
      this.lastEndA = null;
      this.lastStartB = null;
      this.lastEndB = null;
      this.snapped = false;
   }
}
