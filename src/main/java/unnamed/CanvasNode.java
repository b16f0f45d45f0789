/*
 * Abstract base for nodes drawn on a canvas, each holding a label, a hint, a top-left location and
 * an optional icon. paint draws the icon at the location and then wraps the label underneath it.
 * contains and distanceTo do hit-testing against one fixed 64x90 box shared by every node, and
 * subclasses supply attachTo and duplicate.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.ImageIcon;

public abstract class CanvasNode {
   public static boolean selected = false;
   public static ImageIcon normalIcon = null;
   public static ImageIcon hoverIcon = null;
   public static ImageIcon pressedIcon = null;
   public static ImageIcon disabledIcon = null;
   public static final Dimension nodeSize = new Dimension(64, 90);
   protected String text;
   protected String hint;
   protected Point location;
   protected ImageIcon icon;

   public CanvasNode(String text, Point location, String hint) {
      // A fresh Point is filled from the argument, so moving the caller's Point later does not
      // move the node; a null location leaves the node at (0,0).
      this.location = new Point();
      this.text = text;
      if(location != null) {
         this.location.setLocation(location);
      }

      this.hint = hint;
   }

   public void paint(Graphics graphics) {
      if(this.icon != null) {
         this.icon.paintIcon(null, graphics, this.location.x, this.location.y);
      }

      // The text starts nodeSize.width (64) pixels below the top and wraps at 64 pixels, so for a
      // node at (10,20) the label begins at (10,84).
      GraphicsUtil.drawWrappedText(graphics, this.text, new Point(this.location.x, this.location.y + nodeSize.width), nodeSize.width, false);
   }

   public abstract void attachTo(CanvasNode other);

   public abstract CanvasNode duplicate();

   public final boolean contains(Point point) {
      // All four bounds are inclusive: for a node at (10,20), the point (74,110) is inside and
      // (75,110) is outside.
      return point.x < this.location.x?false:(point.y < this.location.y?false:(point.x > this.location.x + nodeSize.width?false:point.y <= this.location.y + nodeSize.height));
   }

   protected final int distanceTo(Point point) {
      // Measures from the box centre (x+32, y+45) and truncates to int; for a node at (0,0), the
      // point (32,5) gives hypot(0,40) = 40.
      return (int)Math.hypot((double)(this.location.x + nodeSize.width / 2 - point.x), (double)(this.location.y + nodeSize.height / 2 - point.y));
   }

   @Override
   public String toString() {
      return this.text;
   }
}
