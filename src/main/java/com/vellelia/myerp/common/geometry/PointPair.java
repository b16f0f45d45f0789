package com.vellelia.myerp.common.geometry;

import java.awt.Point;

/**
 * Two points, such as the ends of a line or the base corners of an arrow head.
 */
public class PointPair {

	public Point firstPoint;

	public Point secondPoint;

	public PointPair(Point firstPoint, Point secondPoint) {
		this.firstPoint = firstPoint;
		this.secondPoint = secondPoint;
	}
}
