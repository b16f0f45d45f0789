/*
 * Draws a set of sub-shapes scaled from base-size coordinates into the shape's current
 * start-to-end box, then a multi-line text label, and, when selected, handle squares or a dashed
 * outline. Sub-shape i takes its points from xCoords and yCoords, its kind from shapeKinds and,
 * for the gauge kinds, its label place from labelAligns, so these vectors must line up by index.
 * draw records each sub-shape's screen points in screenXs and screenYs and their extremes in
 * topLeft and bottomRight; getHandleRectangles and getHandle read those, so draw must have run
 * first.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.util.Vector;

import sun.font.FontDesignMetrics;

public final class TemplatePolygonElement extends BaseShape {
	/**
	 * Per sub-shape int[] point lists in the base space whose size is baseWidth by baseHeight.
	 */
	private Vector xCoords;
	private Vector yCoords;
	public Vector screenXs;
	public Vector screenYs;
	private int textX;
	private int textY;
	/**
	 * The construction size, divisor of every scale factor computed in draw.
	 */
	public double baseWidth = 0.0D;
	public double baseHeight = 0.0D;
	public Point topLeft;
	public Point bottomRight;
	public Vector shapeKinds;
	public Vector labelAligns;
	private Color labelBackground = Color.white;

	public TemplatePolygonElement(Color borderColor, Color fillColor, Color lineColor, Stroke stroke, int left, int top,
			int width, int height, Vector xCoords, Vector yCoords, Vector shapeKinds, Vector labelAligns) {
		super(borderColor, fillColor, lineColor, stroke, left, top, width, height);
		this.xCoords = xCoords;
		this.yCoords = yCoords;
		this.shapeKinds = shapeKinds;
		this.labelAligns = labelAligns;
		this.baseWidth = width;
		this.baseHeight = height;
		this.settype("模板多边形");
	}

	public final void draw(Graphics2D g2d) {
		if (this.hidden) {
			return;
		}
		this.screenXs = new Vector();
		this.screenYs = new Vector();
		// Example: built at 100x50 and now 200x50, scaleX is 2.0 and scaleY 1.0, so base point
		// (10,20) maps to (startX+20, startY+20) before rotation.
		int width = this.endX - this.startX;
		int height = this.endY - this.startY;
		// Kind 0 points rotate about this box centre.
		Point origin = new Point(this.startX + width / 2, this.startY + height / 2);
		double scaleX = width / this.baseWidth;
		double scaleY = height / this.baseHeight;

		for (int i = 0; i < this.shapeKinds.size(); i++) {
			// An unrecognised kind leaves both arrays zero-filled, and they are still stored
			// below.
			int[] screenX = new int[((int[]) this.xCoords.get(i)).length];
			int[] screenY = new int[((int[]) this.yCoords.get(i)).length];
			Polygon polygon;
			Ellipse2D.Double ellipse;
			Rectangle rect;
			// 0: rotated polygon, 1: rectangle filled from the bottom, 2: ellipse filled as an arc
			switch ((Integer) this.shapeKinds.get(i)) {
			// The fill colour is replaced by shadowColor and then hoverColor when set, so hover
			// wins.
			case 0:
				for (int j = 0; j < screenX.length; j++) {
					Point p = GeometryUtil.rotatePoint(
							(int) (this.startX + ((int[]) this.xCoords.get(i))[j] * scaleX),
							(int) (this.startY + ((int[]) this.yCoords.get(i))[j] * scaleY), this.rotation, origin);
					screenX[j] = p.x;
					screenY[j] = p.y;
				}

				polygon = new Polygon(screenX, screenY, screenX.length);
				g2d.setColor(this.fillColor);
				if (this.shadowColor != null) {
					g2d.setColor(this.shadowColor);
				}

				if (this.hoverColor != null) {
					g2d.setColor(this.hoverColor);
				}

				g2d.fill(polygon);
				g2d.setStroke(this.stroke);
				g2d.setColor(this.borderColor);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.draw(polygon);
				break;
			case 1:
				for (int j = 0; j < screenX.length; j++) {
					screenX[j] = (int) (this.startX + ((int[]) this.xCoords.get(i))[j] * scaleX);
					screenY[j] = (int) (this.startY + ((int[]) this.yCoords.get(i))[j] * scaleY);
				}

				// Only points 0 and 2 are used, as opposite corners, so each list needs at least
				// three points; rotation does not apply to this kind or to kind 2.
				rect = new Rectangle(screenX[0], screenY[0], screenX[2] - screenX[0], screenY[2] - screenY[0]);
				g2d.setColor(this.textColor);
				Rectangle bounds = rect.getBounds();
				// mode is the percentage filled from the bottom: a 40-pixel-high box at mode 25
				// fills from 30 pixels down for 11 pixels, one more than its share.
				g2d.fillRect(bounds.x, bounds.y + bounds.height * (100 - this.mode) / 100, bounds.width,
						bounds.height * this.mode / 100 + 1);
				g2d.setStroke(new BasicStroke(1.0F));
				g2d.setColor(this.borderColor);
				g2d.draw(rect);
				g2d.setColor(this.lineColor);
				g2d.setFont(this.font);
				FontMetrics metrics = FontDesignMetrics.getMetrics(this.font);
				int length = metrics.stringWidth(this.description);
				// Codes place description relative to the box: 0 centred with the baseline 3
				// pixels below the centre, 1 above, 2 below, 3 left, 4 right; other codes draw no
				// text.
				switch ((Integer) this.labelAligns.get(i)) {
				case 0:
					g2d.drawString(this.description,
							(int) rect.getBounds().getCenterX() - length / 2,
							(int) rect.getBounds().getCenterY() + 3);
					break;
				case 1:
					g2d.drawString(this.description,
							(int) rect.getBounds().getCenterX() - length / 2,
							(int) rect.getBounds().getMinY() - 1);
					break;
				case 2:
					g2d.drawString(this.description,
							(int) rect.getBounds().getCenterX() - length / 2,
							(int) rect.getBounds().getMaxY() + 10);
					break;
				case 3:
					g2d.drawString(this.description, (int) rect.getBounds().getMinX() - length,
							(int) rect.getBounds().getCenterY());
					break;
				case 4:
					g2d.drawString(this.description, (int) rect.getBounds().getMaxX() + 3,
							(int) rect.getBounds().getCenterY());
				}
				break;
			case 2:
				for (int j = 0; j < screenX.length; j++) {
					screenX[j] = (int) (this.startX + ((int[]) this.xCoords.get(i))[j] * scaleX);
					screenY[j] = (int) (this.startY + ((int[]) this.yCoords.get(i))[j] * scaleY);
				}

				ellipse = new Ellipse2D.Double(screenX[0], screenY[0], screenX[2] - screenX[0],
						screenY[2] - screenY[0]);
				g2d.setColor(this.textColor);
				Rectangle bounds1 = ellipse.getBounds();
				// The arc starts at 90 degrees (top) and the negative extent runs clockwise, so
				// mode 25 gives -90 and fills the quarter from top to the right-hand point.
				g2d.fillArc(bounds1.x, bounds1.y, bounds1.width, bounds1.height, 90,
						-360 * this.mode / 100);
				g2d.setStroke(new BasicStroke(1.0F));
				g2d.setColor(this.borderColor);
				g2d.draw(ellipse);
				g2d.setColor(this.lineColor);
				g2d.setFont(this.font);
				metrics = FontDesignMetrics.getMetrics(this.font);
				length = metrics.stringWidth(this.description);
				switch ((Integer) this.labelAligns.get(i)) {
				case 0:
					g2d.drawString(this.description,
							(int) ellipse.getBounds().getCenterX() - length / 2,
							(int) ellipse.getBounds().getCenterY() + 3);
					break;
				case 1:
					g2d.drawString(this.description,
							(int) ellipse.getBounds().getCenterX() - length / 2,
							(int) ellipse.getBounds().getMinY() - 1);
					break;
				case 2:
					g2d.drawString(this.description,
							(int) ellipse.getBounds().getCenterX() - length / 2,
							(int) ellipse.getBounds().getMaxY() + 10);
					break;
				case 3:
					g2d.drawString(this.description, (int) ellipse.getBounds().getMinX() - length,
							(int) ellipse.getBounds().getCenterY());
					break;
				case 4:
					g2d.drawString(this.description, (int) ellipse.getBounds().getMaxX() + 3,
							(int) ellipse.getBounds().getCenterY());
				}
			}

			this.screenXs.add(screenX);
			this.screenYs.add(screenY);
		}

		g2d.setFont(this.font);
		// Split drops trailing empty strings, so a text of line breaks only yields no line; one empty
		// line then stands in, so lines[0] always exists.
		String[] lines = this.text.split("\n");
		if (lines.length == 0) {
			lines = new String[] { "" };
		}
		// The text block is as wide as its widest line.
		int maxWidth = 0;
		FontMetrics fontMetrics = FontDesignMetrics.getMetrics(this.font);
		maxWidth = fontMetrics.stringWidth(lines[0]);
		int lineCount = lines.length;

		int index;
		String line;
		for (index = 0; index < lineCount; ++index) {
			line = lines[index];
			if (fontMetrics.stringWidth(line) > maxWidth) {
				maxWidth = fontMetrics.stringWidth(line);
			}
		}

		int lineHeight = fontMetrics.getHeight();
		// minX codes: 0 centred, 1 left inside, 2 right inside, 3 left of the box, 4 right of it;
		// any other value keeps textX from the previous draw.
		switch (this.minX) {
		case 0:
			this.textX = this.startX + width / 2 - maxWidth / 2;
			break;
		case 1:
			this.textX = this.startX;
			break;
		case 2:
			this.textX = this.startX + width - maxWidth;
			break;
		case 3:
			this.textX = this.startX - maxWidth;
			break;
		case 4:
			this.textX = this.startX + width;
		}

		// minY codes: 0 middle, 1 top, 2 bottom, 3 above, 4 below; the font-size thirds shift the
		// baseline toward the visual middle of a line.
		switch (this.minY) {
		case 0:
			this.textY = this.startY + height / 2 + this.font.getSize() / 3;
			break;
		case 1:
			this.textY = this.startY + this.font.getSize();
			break;
		case 2:
			this.textY = this.startY + height - this.font.getSize() / 3;
			break;
		case 3:
			this.textY = this.startY - lineHeight / 3;
			break;
		case 4:
			this.textY = this.startY + height + lineHeight;
		}

		// text placed outside the shape gets a background box
		if (this.minX == 3 || this.minX == 4 || this.minY == 3 || this.minY == 4) {
			g2d.setColor(this.labelBackground);
			// The box starts four fifths of a line above textY and is one line tall: with
			// lineHeight 20 its top is 16 pixels above textY.
			g2d.fill(new Rectangle(this.textX, this.textY - (lineHeight << 2) / 5, maxWidth, lineHeight));
		}

		g2d.setColor(this.lineColor);
		double middle = lines.length / 2.0D;

		for (int i = 0; i < lines.length; ++i) {
			int lineY;
			if (this.minY == 0) {
				// Lines centre on textY: three lines at height 20 give middle 1.5 and offsets -20,
				// 0 and 20.
				lineY = this.textY + (int) ((i - middle + 0.5D) * lineHeight);
			} else if (this.minY != 1 && this.minY != 4) {
				// For minY other than 0, 1 and 4, the last line sits on textY and earlier lines
				// stack upward; 1 and 4 run downward from textY.
				lineY = this.textY + (i - lines.length + 1) * lineHeight;
			} else {
				lineY = this.textY + i * lineHeight;
			}

			g2d.drawString(lines[i], this.textX, lineY);
		}

		// The extremes come from the sub-shape points only, not from the text.
		this.topLeft = GeometryUtil.minPointOfVectors(this.screenXs, this.screenYs);
		this.bottomRight = GeometryUtil.maxPointOfVectors(this.screenXs, this.screenYs);
		// With GeometryUtil.currentRow 1 the nine handle squares are drawn; with 0 a dashed
		// rectangle 3 pixels outside the extremes.
		if (this.selected && GeometryUtil.currentRow == 1) {
			Rectangle[] items = this.getHandleRectangles();

			for (int i = 0; i < items.length; ++i) {
				g2d.setColor(Color.black);
				g2d.setStroke(new BasicStroke(2.0F));
				g2d.drawRect(items[i].x, items[i].y, items[i].width, items[i].height);
				g2d.setColor(Color.white);
				g2d.fill(items[i]);
			}
		}

		if (this.selected && GeometryUtil.currentRow == 0) {
			g2d.setColor(Color.black);
			float[] dash1 = new float[] { 5.0F };
			g2d.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, dash1, 0.0F));
			g2d.drawRect(this.topLeft.x - 3, this.topLeft.y - 3, this.bottomRight.x - this.topLeft.x + 6,
					this.bottomRight.y - this.topLeft.y + 6);
		}

	}

	public final void setFillColor(boolean isTransparent) {
	}

	/**
	 * Nine 6-pixel squares inside the extremes box, indexed 0 top-left, 1 top-middle, 2 top-right,
	 * 3 middle-left, 4 middle-right, 5 bottom-left, 6 bottom-middle, 7 bottom-right, 8 centre. For
	 * extremes (0,0) to (100,40) the top-middle square is at (47,0) and the centre one at (47,17).
	 */
	public final Rectangle[] getHandleRectangles() {
		int x = this.topLeft.x;
		int y = this.topLeft.y;
		int w = this.bottomRight.x - this.topLeft.x;
		int h = this.bottomRight.y - this.topLeft.y;
		return new Rectangle[] { new Rectangle(x, y, 6, 6), new Rectangle(x + (w / 2 - 3), y, 6, 6),
				new Rectangle(x + (w - 6), y, 6, 6), new Rectangle(x, y + (h / 2 - 3), 6, 6),
				new Rectangle(x + (w - 6), y + (h / 2 - 3), 6, 6), new Rectangle(x, y + (h - 6), 6, 6),
				new Rectangle(x + (w / 2 - 3), y + (h - 6), 6, 6), new Rectangle(x + (w - 6), y + (h - 6), 6, 6),
				new Rectangle(x + (w / 2 - 3), y + (h / 2 - 3), 6, 6) };
	}

	public final int getHandle(Point point) {
		Rectangle[] arr = this.getHandleRectangles();

		// The first square in index order that holds the point wins, which matters when squares
		// overlap on a small shape; none gives -1.
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i].contains(point)) {
				return i;
			}
		}

		return -1;
	}
}
