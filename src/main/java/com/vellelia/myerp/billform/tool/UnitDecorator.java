/*
 * Paints a small filled triangle in one corner of a rectangle when drawTriangle is set. The corner
 * field chooses the corner and colorStyle chooses the colour: 0 gives primaryColor, and any other
 * value gives secondaryColor. The points use only the rectangle's width and height, starting from
 * 0,0, and ignore its x and y.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;

import java.awt.Color;

public class UnitDecorator {
	// 1 左上, 2 右上, 3 左下, 4 右下
	private int corner = 2;

	private boolean drawTriangle = false;
	
	private static Color primaryColor = new Color(255, 0, 0);
	private static Color secondaryColor = new Color(127, 0, 85);

	public void paint(java.awt.Graphics g, java.awt.Rectangle dragBounds, int colorStyle) {
		if (drawTriangle) {
			if (!App.canPaint()){
				return;
			}
			// Length in pixels of each leg of the triangle along the edges.
			int COEFFICIENT = 8;// 折向长度
			java.awt.Polygon marker = new java.awt.Polygon();
			int w = dragBounds.width;
			int h = dragBounds.height;
			switch (corner) {
			case 1:
				marker.addPoint(0, 0);
				marker.addPoint(COEFFICIENT, 0);
				marker.addPoint(0, COEFFICIENT);
				break;
			case 2:
				// With w = 100 this gives the points (92,0), (100,0) and (100,8), a right triangle
				// in the top-right corner.
				marker.addPoint(w - COEFFICIENT, 0);
				marker.addPoint(w, 0);
				marker.addPoint(w, COEFFICIENT);
				break;
			case 3:
				marker.addPoint(0, h - COEFFICIENT);
				marker.addPoint(COEFFICIENT, h);
				marker.addPoint(0, h);
				break;
			case 4:
				marker.addPoint(w, h - COEFFICIENT);
				marker.addPoint(w, h);
				marker.addPoint(w - COEFFICIENT, h);
			default:
				break;
			}
			// The caller's colour is saved and restored after the triangle is filled and outlined.
			java.awt.Color oldColor = g.getColor();
			if (colorStyle == 0) {
				g.setColor(primaryColor);
			} else {
				g.setColor(secondaryColor);
			}
			g.fillPolygon(marker);
			g.drawPolygon(marker);
			g.setColor(oldColor);
		}
		
	}

	public void setDrawTriangle(boolean drawTriangle) {
		this.drawTriangle = drawTriangle;
	}

}
