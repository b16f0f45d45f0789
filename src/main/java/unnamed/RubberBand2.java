/*
 * Holds the start and end points of a connection line being dragged, and paints an arrow between
 * them in black only while visible is true.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

final class RubberBand2 {
   int index;
   ConnectionLine target;
   Point start = new Point();
   Point end = new Point();
   boolean visible = false;

   public RubberBand2(int index, ConnectionLine cn) {
      this.index = index;
      this.target = cn;
   }

   public final void paint(Graphics g) {
      if (this.visible) {
         GraphicsHelper.drawArrowHead(this.start, this.end, g, Color.black);
      }

   }
}
