/*
 * Holds the start and end points of an arrow drawn in black, along with an index and an owning
 * ConnectorNode; painting draws nothing until visible is true.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

final class RubberBand {
   int index;
   ConnectorNode owner;
   Point startPoint = new Point();
   Point endPoint = new Point();
   boolean visible = false;

   public RubberBand(int index, ConnectorNode node) {
      this.index = index;
      this.owner = node;
   }

   public final void paintRubberBand(Graphics g) {
      if (this.visible) {
         GraphicsUtil.drawArrow(this.startPoint, this.endPoint, g, Color.black);
      }

   }
}
