/*
 * Static drawing helpers for diagram nodes: text either centred on one line or wrapped char by
 * char within a width, a curved arrow between two points, anchor points beside a node's sides, and
 * a dashed selection frame with handles. Node geometry comes from the shared CanvasNode.nodeSize,
 * so every node is treated as the same size. drawWrappedText and drawSelection set the color back
 * to black after drawing, while drawArrow draws on copies of the graphics.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

public final class GraphicsUtil {
   private static Color highlightColor = new Color(150, 150, 255);
   /**
    * Tilt angle of the arrow in radians; drawArrow uses it both to size the arc and to turn the
    * arc and the head.
    */
   public static double arrowAngle = Math.toRadians(15.0D);

   static {
      // result is unused; reading nodeSize initializes CanvasNode
      Math.atan2((double)CanvasNode.nodeSize.height, (double)CanvasNode.nodeSize.width);
   }

   public static void drawWrappedText(Graphics graphics, String text, Point location, int width, boolean selected) {
      // Null or empty text draws nothing and leaves the graphics color as it was.
      if(text != null && !text.isEmpty()) {
         int w = graphics.getFontMetrics().stringWidth(text);
         // Text narrower than 1.4 times the width stays on one centred line, so it may overflow
         // both sides; e.g. width 100 keeps a 130-pixel string on one line that starts 15 pixels
         // left of location.x.
         if((double)w < (double)width * 1.4D) {
            int lineHeight = graphics.getFontMetrics().getHeight();
            int x = location.x + (width - w) / 2;
            int y = location.y + lineHeight;
            if(selected) {
               graphics.setColor(highlightColor);
               // The highlight runs from location.y plus the descent for one line height, covering
               // the glyphs above the baseline at location.y plus lineHeight.
               graphics.fillRect(x, location.y + graphics.getFontMetrics().getDescent(), w, graphics.getFontMetrics().getHeight());
               graphics.setColor(Color.white);
            }

            graphics.drawString(text, x, y);
            graphics.setColor(Color.black);
         } else {
            // too wide for one line: draw char by char, wrapping at the given width
            // The caller's location Point is moved down by every line drawn.
            int lineHeight = graphics.getFontMetrics().getHeight();
            if(selected) {
               // Counts lines the same way the drawing loop below wraps them.
               int lineCount = 1;
               int lineWidth = 0;
               for(char c : text.toCharArray()) {
                  int charWidth = graphics.getFontMetrics().charWidth(c);
                  if(lineWidth + charWidth > width) {
                     lineWidth = 0;
                     ++lineCount;
                  }
                  lineWidth += charWidth;
               }

               graphics.setColor(highlightColor);
               // The highlight spans the full width for lineCount lines; e.g. three wrapped lines
               // at height 15 give a 45-pixel-high box.
               graphics.fillRect(location.x, location.y + graphics.getFontMetrics().getDescent(), width, lineHeight * lineCount);
               graphics.setColor(Color.white);
            }

            // Moves to the first baseline; each wrap adds one more line height, so afterwards
            // location.y holds the last line's baseline.
            location.y += lineHeight;
            char[] ch = text.toCharArray();
            int lineX = 0;

            for(int i = 0; i < ch.length; ++i) {
               int cw = graphics.getFontMetrics().charWidth(ch[i]);
               // Wraps before a character that would cross width, so each line stays within the
               // width.
               if(lineX + cw > width) {
                  // A character wider than width still triggers a wrap even at line start, leaving
                  // a blank line above it; the counting loop above does the same, so the highlight
                  // still matches.
                  lineX = 0;
                  location.y += lineHeight;
               }

               graphics.drawChars(ch, i, 1, location.x + lineX, location.y);
               lineX += cw;
            }

            graphics.setColor(Color.black);
         }
      }
   }

   /**
    * Draws the arc in a copy translated to from and turned toward to, then turned back by
    * arrowAngle. The head is drawn in a second copy at to, turned the opposite way and then back
    * by twice asin(16/r), so that it follows the curve near its end.
    */
   public static void drawArrow(Point from, Point to, Graphics graphics, Color color) {
      Graphics2D g2d = (Graphics2D)graphics.create();
      g2d.setColor(color);
      g2d.translate((double)from.x, (double)from.y);
      g2d.rotate(Math.atan2((double)(to.y - from.y), (double)(to.x - from.x)));
      g2d.rotate(-arrowAngle);
      // r is the chord length divided by sin(arrowAngle), about 3.86 times the distance; e.g.
      // points 100 apart give r = 386.
      int r = (int)(Math.hypot((double)(to.y - from.y), (double)(to.x - from.x)) / Math.sin(arrowAngle));
      // Draws a 30-degree arc, starting at 60 degrees, on a circle of diameter r whose bounding
      // box has its top edge on the rotated origin.
      g2d.drawArc(-r / 2, 0, r, r, 60, 30);
      Graphics2D g2d2 = (Graphics2D)graphics.create();
      g2d2.setColor(color);
      g2d2.translate((double)to.x, (double)to.y);
      g2d2.rotate(Math.atan2((double)(to.y - from.y), (double)(to.x - from.x)));
      g2d2.rotate(arrowAngle);
      g2d2.rotate(-Math.asin(16.0D / (double)r) * 2.0D);
      // Filled triangle with its tip on the local origin, which is the target point, and its base
      // 15 pixels back and 10 pixels wide.
      g2d2.fillPolygon(new int[]{-15, -15, 0}, new int[]{-5, 5, 0}, 3);
   }

   /**
    * Moves point to just outside the middle of one side of the node: 0 is left, 1 top, 2 right and
    * 3 bottom, each 3 pixels off the edge, and any other value leaves point unchanged. E.g. a node
    * at (100,50) with size 60x40 and position 2 gives (163,70).
    */
   public static void locateAnchor(Point point, int position, CanvasNode node) {
      Dimension d = CanvasNode.nodeSize;
      switch(position) {
      case 0:
         point.setLocation(node.location.x - 3, node.location.y + d.height / 2);
         break;
      case 1:
         point.setLocation(node.location.x + d.width / 2, node.location.y - 3);
         break;
      case 2:
         point.setLocation(node.location.x + d.width + 3, node.location.y + d.height / 2);
         break;
      case 3:
         point.setLocation(node.location.x + d.width / 2, node.location.y + d.height + 3);
      }

   }

   /**
    * Draws the frame twice with the same 6-on/6-off dash, green and then black with phase 6, so
    * the colours alternate along the edge; then draws eight handles and resets the stroke to a
    * default BasicStroke.
    */
   public static void drawSelection(CanvasNode node, Graphics graphics) {
      // dx and dy are half the node size plus 3, so the frame is 2*dx by 2*dy and sits 3 pixels
      // outside the node; e.g. size 60x40 gives dx 33, dy 23 and a 66x46 frame starting at
      // location minus 3.
      int dx = CanvasNode.nodeSize.width / 2 + 3;
      int dy = CanvasNode.nodeSize.height / 2 + 3;
      int x = node.location.x - 6;
      int y = node.location.y - 6;
      ((Graphics2D)graphics).setStroke(new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0F, new float[]{6.0F, 6.0F}, 0.0F));
      graphics.setColor(Color.green);
      graphics.drawRect(x + 3, y + 3, dx << 1, dy << 1);
      ((Graphics2D)graphics).setStroke(new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0F, new float[]{6.0F, 6.0F}, 6.0F));
      graphics.setColor(Color.black);
      graphics.drawRect(x + 3, y + 3, dx << 1, dy << 1);
      ((Graphics2D)graphics).setStroke(new BasicStroke());

      // eight handles around the node, skipping the centre cell
      for(int i = 0; i < 9; ++i) {
         if(i != 4) {
            graphics.setColor(Color.green);
            // Cell i sits at column i%3 and row i/3; because x and y are 3 pixels left of and
            // above the frame, each 6x6 handle is centred on a frame corner or side midpoint.
            graphics.fillRect(x + i % 3 * dx, y + i / 3 * dy, 6, 6);
            graphics.setColor(Color.black);
            graphics.drawRect(x + i % 3 * dx, y + i / 3 * dy, 6, 6);
         }
      }

      graphics.setColor(Color.BLACK);
   }
}
