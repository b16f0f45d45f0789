/*
 * Static painting helpers for a canvas of DesignItem boxes. They draw centered or per-character
 * wrapped labels with an optional highlight, a curved arc ending in a filled arrowhead, anchor
 * points beside an item's sides, and a dashed selection frame with handles. All item geometry
 * comes from the shared DesignItem.size, so every item is measured the same way. drawWrappedText
 * and drawSelectionFrame leave the color black, while drawArrowHead draws on copies and does not
 * change the given Graphics.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

public final class GraphicsHelper {
	/**
	 * Background fill behind highlighted text; the text itself is then drawn in white.
	 */
	private static Color highlightColor = new Color(150, 150, 255);
    

	public static void drawWrappedText(Graphics graphics, String text, Point origin,
			int width, boolean highlight) {
	     if(text == null || text.isEmpty())
	    	 return;
	     int textWidth;
	     // Text under 1.4 times the box width stays on one centered line even if wider than the
	     // box. For example, with width 100 and text 130 pixels wide, x = origin.x + (100 - 130) /
	     // 2 = origin.x - 15.
	     if((textWidth = graphics.getFontMetrics().stringWidth(text)) < width * 1.4D) {
	    	 int x = origin.x + (width - textWidth) / 2;
	    	 // The baseline sits one font height below origin.y.
	    	 int y = origin.y + graphics.getFontMetrics().getHeight();
	    	 if (highlight) {
	    		 graphics.setColor(highlightColor);
	    		 graphics.fillRect(x, origin.y + graphics.getFontMetrics().getDescent(), textWidth, graphics.getFontMetrics().getHeight());
	    		 graphics.setColor(Color.white);
	    	 }
	    	 graphics.drawString(text, x, y); 
	    	 graphics.setColor(Color.black); 
	    	 return; 
	     } 
	     // 超出宽度时按字符换行绘制
	     int lineHeight = graphics.getFontMetrics().getHeight();
	     int k; 
	     if(highlight) { 
	    	 int lineWidth = 0; 
	    	 // Line count follows the same per-character wrapping used for drawing below.
	    	 k = 1; 
	    	 // The highlight height needs the number of lines before drawing, so the wrap rule is
	    	 // run once to count them.
	    	 for(char c : text.toCharArray()) { 
	    		 int charWidth = graphics.getFontMetrics().charWidth(c); 
	    		 if(lineWidth + charWidth > width) { 
	    			 lineWidth = 0; 
	    			 k++; 
	    		 } 
	    		 lineWidth += charWidth; 
	    	 } 
	    	 graphics.setColor(highlightColor); 
	    	 graphics.fillRect(origin.x, origin.y + graphics.getFontMetrics().getDescent(), width, lineHeight * k); 
	    	 graphics.setColor(Color.white); 
	     }
	     // This moves the caller's Point, which ends at the baseline of the last line drawn.
	     origin.y += lineHeight; 
	     k = 0; 
	     char[] chars = text.toCharArray(); 
	     for(int m = 0; m < chars.length; m++) { 
	    	 int charWidth = graphics.getFontMetrics().charWidth(chars[m]); 
	    	 // A character that would pass the width starts a new line at the left edge. For
	    	 // example, with width 50 and 20-pixel characters, the third character wraps since 40
	    	 // + 20 > 50.
	    	 if(k + charWidth > width) { 
	    		 k = 0; 
	    		 origin.y += lineHeight; 
	    	 } 
	    	 graphics.drawChars(chars, m, 1, origin.x + k, origin.y); 
	    	 k += charWidth; 
	    }
	     graphics.setColor(Color.black);
	}
	/**
	 * Public and mutable, so changing it alters every arrow drawn afterwards.
	 */
	public static double arrowAngle = Math.toRadians(15.0D);
    static {
		Math.atan2(DesignItem.size.height, DesignItem.size.width);
	}
    
	/**
	 * The arc is 30 degrees of a circle whose diameter i is the distance between the points
	 * divided by sin(arrowAngle), which gives a chord equal to that distance. For example, points
	 * 100 apart give i = (int)(100 / 0.2588) = 386.
	 */
	public static void drawArrowHead(Point from, Point to, Graphics graphics, Color color) { Graphics2D arcGraphics = (Graphics2D)graphics.create();
	     arcGraphics.setColor(color); 
	     arcGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
	     arcGraphics.translate(from.x, from.y); 
	     arcGraphics.rotate(Math.atan2(to.y - from.y, to.x - from.x)); 
	     arcGraphics.rotate(-arrowAngle);
	     int i = (int)(Math.hypot(to.y - from.y, to.x - from.x) / Math.sin(arrowAngle)); 
	     arcGraphics.drawArc(-i / 2, 0, i, i, 60, 30); 
	     Graphics2D headGraphics = (Graphics2D)graphics.create(); 
	     headGraphics.setColor(color); 
	     headGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
	     headGraphics.translate(to.x, to.y); 
	     headGraphics.rotate(Math.atan2(to.y - from.y, to.x - from.x)); 
	     headGraphics.rotate(arrowAngle); 
	     // The head is turned back by twice asin(16 / i) so it follows the curve at its end.
	     headGraphics.rotate(-Math.asin(16.0D / i) * 2.0D); 
	     // A triangle 15 pixels long and 10 wide, with its tip at the origin of the translated
	     // copy, which is at `to`.
	     int[] xPoints = { -15, -15, 0 }; 
	     int[] yPoints = { -5, 5, 0 }; 
	     headGraphics.fillPolygon(xPoints, yPoints, 3);
	   }
	
	/**
	 * Side 0 is left, 1 top, 2 right and 3 bottom; each point is at the middle of that edge, 3
	 * pixels outside it. Any other side value leaves the point unchanged.
	 */
	public static void positionAnchor(Point point, int side, DesignItem item) {
		Dimension size = DesignItem.size;
		switch (side) {
		case 0:
			point.setLocation(item.location.x - 3, item.location.y + size.height / 2);
			return;
		case 1:
			point.setLocation(item.location.x + size.width / 2, item.location.y - 3);
			return;
		case 2:
			point.setLocation(item.location.x + size.width + 3, item.location.y + size.height / 2);
			return;
		case 3:
			point.setLocation(item.location.x + size.width / 2, item.location.y + size.height + 3);
			return;
		}
	}
	
	public static void drawSelectionFrame(DesignItem item, Graphics graphics) {
		int halfWidth = DesignItem.size.width / 2 + 3;
		int halfHeight = DesignItem.size.height / 2 + 3;
		// The frame's corner is 6 pixels up and left of the item, so the 6-pixel handles straddle
		// the dashed outline drawn 3 pixels out.
		int x = item.location.x - 6;
		int y = item.location.y - 6;

		((Graphics2D)graphics).setStroke(new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0F, new float[] {6.0F, 6.0F}, 0.0F));
		// The green and black passes share a 6-on, 6-off dash pattern, and the black one has phase
		// 6, so the two colors alternate along the outline.
		graphics.setColor(Color.green);
		graphics.drawRect(x + 3, y + 3, halfWidth << 1, halfHeight << 1);

		((Graphics2D)graphics).setStroke(new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0F, new float[] {6.0F, 6.0F}, 6.0F));
		graphics.setColor(Color.black);
		graphics.drawRect(x + 3, y + 3, halfWidth << 1, halfHeight << 1); 
		((Graphics2D)graphics).setStroke(new BasicStroke());

		// Handles sit on a 3 by 3 grid, skipping index 4 at the centre. For example, i = 5 gives
		// column 2 and row 1, the middle of the right edge.
		for (int i = 0; i < 9; i++)
			if (i != 4) {
				graphics.setColor(Color.green);
				graphics.fillRect(x + i % 3 * halfWidth, y + i / 3 * halfHeight, 6, 6);
				graphics.setColor(Color.black);
				graphics.drawRect(x + i % 3 * halfWidth, y + i / 3 * halfHeight, 6, 6);
			}
		graphics.setColor(Color.BLACK);
	}
}
