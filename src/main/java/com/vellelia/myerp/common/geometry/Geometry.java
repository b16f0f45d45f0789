package com.vellelia.myerp.common.geometry;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Plane geometry for drawing links between boxes: where a line crosses a rectangle's border, the
 * head of an arrow, and the line joining two boxes.
 */
public class Geometry {

	private Geometry() {
	}

	/**
	 * The point where the segment from p1 to p2 crosses the border of rect, nearest to p1; null
	 * when it does not cross it.
	 */
	public static Point calcPointOfIntersectionRect(Point p1, Point p2, Rectangle rect) {
		return calcPointOfIntersectionRect(p1, p2, rect, 0);
	}

	/**
	 * The point where the segment from p1 to p2 crosses the border of rect; null when it does not
	 * cross it. With several crossings, nearPoint 0 picks the one nearest to p1 and any other
	 * value (the callers use 2) the one nearest to p2.
	 */
	public static Point calcPointOfIntersectionRect(Point p1, Point p2, Rectangle rect, int nearPoint) {
		if (p1 == null || p2 == null || rect == null) {
			return null;
		}
		int left = rect.x;
		int top = rect.y;
		int right = rect.x + rect.width;
		int bottom = rect.y + rect.height;
		Point[] candidates = { intersect(p1, p2, left, top, right, top), intersect(p1, p2, right, top, right, bottom),
				intersect(p1, p2, left, bottom, right, bottom), intersect(p1, p2, left, top, left, bottom) };
		Point ref = nearPoint == 0 ? p1 : p2;
		Point best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Point p : candidates) {
			if (p != null) {
				double d = p.distanceSq(ref);
				if (d < bestDistance) {
					bestDistance = d;
					best = p;
				}
			}
		}
		return best;
	}

	/**
	 * Crossing of segment a-b with segment (x3,y3)-(x4,y4), or null.
	 */
	private static Point intersect(Point a, Point b, int x3, int y3, int x4, int y4) {
		double x1 = a.x, y1 = a.y, x2 = b.x, y2 = b.y;
		double denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		if (denom == 0) {
			return null;
		}
		double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / denom;
		double u = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) / denom;
		if (t < 0 || t > 1 || u < 0 || u > 1) {
			return null;
		}
		return new Point((int) Math.round(x1 + t * (x2 - x1)), (int) Math.round(y1 + t * (y2 - y1)));
	}

	/**
	 * Base corners of an arrow head whose tip is (x2, y2) and which points along the line from
	 * (x1, y1): the corners lie length back along the line and halfWidth to either side of it.
	 */
	public static PointPair calcArrow(int x1, int y1, int x2, int y2, int length, int halfWidth) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0) {
			return new PointPair(new Point(x2, y2), new Point(x2, y2));
		}
		double ux = dx / len;
		double uy = dy / len;
		double bx = x2 - ux * length;
		double by = y2 - uy * length;
		Point first = new Point((int) Math.round(bx - uy * halfWidth), (int) Math.round(by + ux * halfWidth));
		Point second = new Point((int) Math.round(bx + uy * halfWidth), (int) Math.round(by - ux * halfWidth));
		return new PointPair(first, second);
	}

	/**
	 * The line joining two boxes, given by position and size: it runs from centre to centre and is
	 * cut at each box's border. An end whose border is not crossed stays at the box centre.
	 */
	public static PointPair calcLinkLine(int x1, int y1, int width1, int height1, int x2, int y2, int width2,
			int height2) {
		Point c1 = new Point(x1 + width1 / 2, y1 + height1 / 2);
		Point c2 = new Point(x2 + width2 / 2, y2 + height2 / 2);
		Point p1 = calcPointOfIntersectionRect(c1, c2, new Rectangle(x1, y1, width1, height1), 0);
		Point p2 = calcPointOfIntersectionRect(c1, c2, new Rectangle(x2, y2, width2, height2), 2);
		return new PointPair(p1 == null ? c1 : p1, p2 == null ? c2 : p2);
	}
}
