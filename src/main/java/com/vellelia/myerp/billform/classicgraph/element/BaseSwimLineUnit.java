/*
 * Models a strip laid out inside a parent along direct. With 0, the strip has a fixed width and
 * spans the parent's height; with 1, it has a fixed height and spans the parent's width. draw
 * paints the outline, a shaded title band and the centred caption, and rebuilds titleRect.
 * containPoint hit-tests against titleRect, so it needs a prior draw.
 */
package com.vellelia.myerp.billform.classicgraph.element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import sun.font.FontDesignMetrics;

public class BaseSwimLineUnit extends BaseElement {
	static public final int SwimLineTitleSize = 40;
	static public final int SwimLineSize = 100;
	
	public int startX, startY;
	public int width, height;
	private int direct = 0;
	public Rectangle titleRect;
	private int index = -1;

	public BaseSwimLineUnit() {
	}

	public BaseSwimLineUnit(int newDirect, int index) {
		direct = newDirect;
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 设置在其parent内部，在其parent的resize方法中被调用。
	 * 
	 * @param parentwidth
	 *            此swimlineunit的父亲的width
	 * @param parentheight
	 *            此swimlineunit的父亲的height
	 */
	public void setParentSize(int parentwidth, int parentheight) {
		// Sets both dimensions: SwimLineSize across the strip and the parent's extent along it.
		// updateSize later changes only the latter; any other direct leaves the size as it is.
		switch (direct) {
//		水平划分
		case 0:
			this.width = SwimLineSize;
			this.height = parentheight;
			break;
//		垂直划分
		case 1:
			this.width = parentwidth;
			this.height = SwimLineSize;
			break;
		default:
			break;
		}
	}

	/**
	 * 根据parent的size更新自己的size，在parent的resize方法中被调用
	 */
	public void updateSize(int parentWidth, int parentHeight) {
		switch (direct) {
		case 0:
			this.height = parentHeight;
			break;
		case 1:
			this.width = parentWidth;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean containPoint(Point point) {
		return this.titleRect.contains(point);
	}

	@Override
	public void draw(Graphics2D g2d) {
		if (isSelected) {
			g2d.setColor(Color.blue);
			g2d.setStroke(new BasicStroke(2.0f));
		} else {
			g2d.setColor(Color.LIGHT_GRAY);
			g2d.setStroke(new BasicStroke(1.0f));
		}
		g2d.drawRect(startX, this.startY, width, height);
		// The title band is 40 along the thin side. For direct 0 it spans the full width and is 40
		// high at the top; for direct 1 it is 40 wide and spans the full height at the left. Any
		// other value gives an empty band.
		int w = 0, h = 0;
		switch (direct) {
		case 0:
			w = this.width;
			h = 40;
			break;
		case 1:
			w = 40;
			h = this.height;
			break;
		default:
			break;
		}
		this.titleRect = new Rectangle(startX, startY, w, h);
		g2d.setColor(new Color(0, 0, 0, 0.1f));
		g2d.fill(this.titleRect);
		g2d.setColor(Color.black);
		// The caption is centred horizontally, with its baseline one font height above the band's
		// bottom: with h 40 and a font height of 15, the baseline sits at startY+25.
		FontMetrics metrics = FontDesignMetrics.getMetrics(g2d.getFont());
		int stringw = metrics.stringWidth(this.getCaption());
		int stringh = metrics.getHeight();
		g2d.drawString(this.getCaption(), startX + (w - stringw) / 2, startY
				+ h - stringh);
	}

	private boolean isSelected = false;

	@Override
	public void setSelected(boolean b) {
		isSelected = b;
	}

	/**
	 * Uses a 6-pixel strip centred on the lane's far edge, limited to the first 40 pixels along
	 * it. For direct 0 this is x from startX+width-3 to startX+width+3, with y in the title span.
	 */
	public boolean canResize(Point point) {
		switch (direct) {
		case 0:
			Rectangle vrect = new Rectangle(startX + width - 3, this.startY, 6,
					SwimLineTitleSize);
			return vrect.contains(point);
		case 1:
			Rectangle hrect = new Rectangle(startX, this.startY + height - 3,
					SwimLineTitleSize, 6);
			return hrect.contains(point);
		default:
			return false;
		}
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	@Override
	public int getElementType() {
		return ElementType_Swimline;
	}

}
