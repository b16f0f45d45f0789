/*
 * Paints a filled 8-pixel triangle into a corner of a rectangle, red when err_inf is 0 and
 * maroonColor otherwise, then restores the Graphics colour it found. One shared instance is
 * exposed. corner is private and set only by its initializer, so the right-top branch is the one
 * taken.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * 如果某一内容具有问题，在合适的角落标识该错误
 * 
 * 
 */
public final class CornerMarkerPainter
{
	private int corner = 2;

	private static Color redColor = new Color(255, 0, 0);

	private static Color maroonColor = new Color(127, 0, 85);

	public static CornerMarkerPainter instance = new CornerMarkerPainter();

	public final void paintCorner(Graphics g, Rectangle rect, int err_inf)
	{
		Polygon polygon = new Polygon();
		// Points are relative to the graphics origin and ignore rect.x and rect.y; for example,
		// width 100 with corner 2 gives the points (92,0), (100,0) and (100,8).
		int width = rect.width;
		int height = rect.height;
		int x, y;
		switch (this.corner)
		{
			case 1:// left-top
				x = y = 0;
				polygon.addPoint(x, y);
				polygon.addPoint(x + 8, y);
				polygon.addPoint(x, y + 8);
				break;
			case 2:// right-top
				x = width - 8;
				y = 0;
				polygon.addPoint(x, y);
				polygon.addPoint(x + 8, y);
				polygon.addPoint(x + 8, y + 8);
				break;
			case 3:// left-bottom
				x = 0;
				y = height - 8;
				polygon.addPoint(x, y);
				polygon.addPoint(x + 8, y + 8);
				polygon.addPoint(x, y + 8);
				break;
			case 4:// right-bottom
				x = width - 8;
				y = height - 8;
				polygon.addPoint(x + 8, y);
				polygon.addPoint(x + 8, y + 8);
				polygon.addPoint(x, y + 8);
				break;

		}
		Color color = g.getColor();
		if (err_inf == 0)
		{
			g.setColor(redColor);
		} else
		{
			g.setColor(maroonColor);
		}
		g.fillPolygon(polygon);
		g.drawPolygon(polygon);
		g.setColor(color);
	}
}
