package com.vellelia.myerp.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Rubber-band drawing in XOR mode against the background colour: drawing the same shape twice
 * removes it. Each call erases the old shape (when erase is set and it is given) and draws the new
 * one (when given). The "Rubber" methods draw dashed, the "Solid" ones solid.
 */
public class RubberTool {

	private static final float[] DASH = { 3.0f, 3.0f };

	/**
	 * Puts g into XOR mode against the colour.
	 */
	public static void prepareRubberGraphics(Graphics g, Color background) {
		g.setXORMode(background == null ? Color.white : background);
	}

	private static Stroke begin(Graphics g, Color background, int width, boolean dashed) {
		prepareRubberGraphics(g, background);
		if (!(g instanceof Graphics2D))
			return null;
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(dashed ? new BasicStroke(Math.max(1, width), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, DASH, 0.0f)
				: new BasicStroke(Math.max(1, width)));
		return old;
	}

	private static void end(Graphics g, Stroke old) {
		if (old != null)
			((Graphics2D) g).setStroke(old);
		g.setPaintMode();
	}

	private static void line(Graphics g, boolean erase, Color background, int x1, int y1, int x2, int y2, int x3, int y3,
			int x4, int y4, int width, boolean dashed) {
		Stroke old = begin(g, background, width, dashed);
		if (erase)
			g.drawLine(x1, y1, x2, y2);
		g.drawLine(x3, y3, x4, y4);
		end(g, old);
	}

	private static void line(Graphics g, boolean erase, Color background, Point oldStart, Point oldEnd, Point newStart,
			Point newEnd, int width, boolean dashed) {
		Stroke old = begin(g, background, width, dashed);
		if (erase && oldStart != null && oldEnd != null)
			g.drawLine(oldStart.x, oldStart.y, oldEnd.x, oldEnd.y);
		if (newStart != null && newEnd != null)
			g.drawLine(newStart.x, newStart.y, newEnd.x, newEnd.y);
		end(g, old);
	}

	public static void drawRubberLine(Graphics g, boolean erase, Color background, int x1, int y1, int x2, int y2, int x3,
			int y3, int x4, int y4, int width) {
		line(g, erase, background, x1, y1, x2, y2, x3, y3, x4, y4, width, true);
	}

	public static void drawRubberLine(Graphics g, boolean erase, Color background, Point oldStart, Point oldEnd,
			Point newStart, Point newEnd, int width) {
		line(g, erase, background, oldStart, oldEnd, newStart, newEnd, width, true);
	}

	public static void drawSolidRubberLine(Graphics g, boolean erase, Color background, int x1, int y1, int x2, int y2,
			int x3, int y3, int x4, int y4, int width) {
		line(g, erase, background, x1, y1, x2, y2, x3, y3, x4, y4, width, false);
	}

	public static void drawSolidRubberLine(Graphics g, boolean erase, Color background, Point oldStart, Point oldEnd,
			Point newStart, Point newEnd, int width) {
		line(g, erase, background, oldStart, oldEnd, newStart, newEnd, width, false);
	}

	/**
	 * A solid line on a Graphics already put into XOR mode by prepareRubberGraphics; the mode is
	 * left as it is.
	 */
	public static void drawLine(Graphics g, boolean erase, Color background, int x1, int y1, int x2, int y2, int x3, int y3,
			int x4, int y4, int width) {
		if (erase)
			g.drawLine(x1, y1, x2, y2);
		g.drawLine(x3, y3, x4, y4);
	}

	public static void drawRubberRectangle(Graphics g, boolean erase, Color background, Rectangle oldRect, Rectangle newRect,
			int width) {
		Stroke old = begin(g, background, width, true);
		if (erase && oldRect != null)
			g.drawRect(oldRect.x, oldRect.y, oldRect.width, oldRect.height);
		if (newRect != null)
			g.drawRect(newRect.x, newRect.y, newRect.width, newRect.height);
		end(g, old);
	}

	/**
	 * As drawRubberRectangle, drawing in the given colour.
	 */
	public static void drawRubberRectangle(Graphics g, boolean erase, Color background, Rectangle oldRect, Rectangle newRect,
			int width, Color color) {
		Color save = g.getColor();
		g.setColor(color);
		drawRubberRectangle(g, erase, background, oldRect, newRect, width);
		g.setColor(save);
	}

	public static void drawSolidRubberRectangle(Graphics g, boolean erase, Color background, int ox, int oy, int ow, int oh,
			int nx, int ny, int nw, int nh) {
		prepareRubberGraphics(g, background);
		if (erase)
			g.drawRect(ox, oy, ow, oh);
		g.drawRect(nx, ny, nw, nh);
		g.setPaintMode();
	}

	public static void fillSolidRubberRectangle(Graphics g, boolean erase, Color background, int ox, int oy, int ow, int oh,
			int nx, int ny, int nw, int nh) {
		prepareRubberGraphics(g, background);
		if (erase)
			g.fillRect(ox, oy, ow, oh);
		g.fillRect(nx, ny, nw, nh);
		g.setPaintMode();
	}
}
