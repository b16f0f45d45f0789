/*
 * Models a straight connector line between two points that can be split at a bend point into two
 * child connectors, which can be split again, forming a binary tree. Every connector caches its
 * midpoint, three 5x5 handle squares and two arrowhead wing points, and computeHandles refreshes
 * them whenever the endpoints are set. draw, hitTest, isNearLine, getMaxX and getMaxY recurse
 * through first and second until they reach unsplit leaves. setEndpoints re-splits at the old
 * bend, so moving the ends keeps the bend where it was. Handle hits come back as 0 for start, 1
 * for end and 2 for a midpoint or bend, and -1 for a miss.
 */
package unnamed;

import com.vellelia.myerp.common.geometry.Geometry;
import com.vellelia.myerp.common.geometry.PointPair;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public final class ArrowConnector {
	/**
	 * The no-argument constructor sets all coordinates to -1 as an "unset" marker.
	 */
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	/**
	 * Wing points of the arrowhead taken from Geometry.calcArrow; lines are drawn from each of
	 * them to the end point.
	 */
	private int arrowLeftX;
	private int arrowLeftY;
	private int arrowRightX;
	private int arrowRightY;
	private int midX;
	private int midY;
	/**
	 * Each handle is a 5x5 square centred on its point, from x-2 to x+2.
	 */
	private Rectangle startHandle;
	private Rectangle endHandle;
	private Rectangle midHandle;
	/**
	 * Set only by split and cleared together by clearChildren; first ends and second starts at the
	 * same bend point.
	 */
	private ArrowConnector first;
	private ArrowConnector second;
	private static Color handleColor = new Color(0, 120, 105);

	/**
	 * Handles stay empty and computeHandles is not called, so the derived fields hold -1 until
	 * setEndpoints runs.
	 */
	public ArrowConnector() {
		this.startHandle = new Rectangle(0, 0, 0, 0);
		this.endHandle = new Rectangle(0, 0, 0, 0);
		this.midHandle = new Rectangle(0, 0, 0, 0);
		this.first = null;
		this.second = null;
		this.startX = -1;
		this.startY = -1;
		this.endX = -1;
		this.endY = -1;
		this.arrowLeftX = -1;
		this.arrowLeftY = -1;
		this.arrowRightX = -1;
		this.arrowRightY = -1;
		this.midX = -1;
		this.midY = -1;
	}

	public ArrowConnector(int startX, int startY, int endX, int endY) {
		this.startHandle = new Rectangle(0, 0, 0, 0);
		this.endHandle = new Rectangle(0, 0, 0, 0);
		this.midHandle = new Rectangle(0, 0, 0, 0);
		this.first = null;
		this.second = null;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.computeHandles();
	}

	/**
	 * Reads the bend from the first child before splitting again, because split rebuilds both
	 * children from the new ends. Example: (0,0)-(100,0) bent at (50,20), moved to end at (200,0),
	 * gives children (0,0)-(50,20) and (50,20)-(200,0).
	 */
	public final void setEndpoints(int startX, int startY, int endX, int endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.computeHandles();
		if (this.hasChildren()) {
			ArrowConnector child = this.first;
			int splitX = child.endX;
			child = this.first;
			this.split(splitX, child.endY);
		}

	}

	private void computeHandles() {
		// + binds tighter than >>, so this is (start+end)>>1, a floor average: 3 and 8 give 5, and
		// -3 and 0 give -2.
		this.midX = this.startX + this.endX >> 1;
		this.midY = this.startY + this.endY >> 1;
		this.startHandle.setBounds(this.startX - 2, this.startY - 2, 5, 5);
		this.endHandle.setBounds(this.endX - 2, this.endY - 2, 5, 5);
		this.midHandle.setBounds(this.midX - 2, this.midY - 2, 5, 5);
		// The wing points depend only on the two endpoints and the fixed arguments 10 and 3, so
		// they must be recomputed on every endpoint change.
		PointPair arrow = Geometry.calcArrow(this.startX, this.startY,
				this.endX, this.endY, 10, 3);
		int leftX = arrow.firstPoint.x;
		int leftY = arrow.firstPoint.y;
		int rightX = arrow.secondPoint.x;
		int rightY = arrow.secondPoint.y;
		this.arrowLeftX = leftX;
		this.arrowLeftY = leftY;
		this.arrowRightX = rightX;
		this.arrowRightY = rightY;
	}

	/**
	 * Walks down the chain of second children in a loop and recurses only into first children,
	 * drawn without arrowheads. Once any split is followed, withArrow becomes true, so the last
	 * leaf of a split connector always gets an arrowhead.
	 */
	public final void draw(Graphics graphics, boolean withArrow, boolean withHandles) {
		ArrowConnector segment = this;

		// This outer loop runs only once; the return at its end leaves it.
		while (true) {
			// a split connector draws its first half plainly and continues with the second half
			while (segment.first != null) {
				segment.first.draw(graphics, false, withHandles);
				segment = segment.second;
				withArrow = true;
			}

			graphics.drawLine(segment.startX, segment.startY, segment.endX, segment.endY);
			if (withArrow) {
				graphics.drawLine(segment.arrowLeftX, segment.arrowLeftY, segment.endX,
						segment.endY);
				graphics.drawLine(segment.arrowRightX, segment.arrowRightY, segment.endX,
						segment.endY);
			}

			if (withHandles) {
				// Saves the caller's colour and restores it after painting the handles.
				Color oldColor = graphics.getColor();
				graphics.setColor(handleColor);
				graphics.fillRect(segment.startHandle.x, segment.startHandle.y,
						segment.startHandle.width, segment.startHandle.height);
				graphics.fillRect(segment.endHandle.x, segment.endHandle.y,
						segment.endHandle.width, segment.endHandle.height);
				graphics.fillRect(segment.midHandle.x, segment.midHandle.y,
						segment.midHandle.width, segment.midHandle.height);
				graphics.setColor(oldColor);
			}

			return;
		}
	}

	/**
	 * On a leaf the handles are tested in the order start, end, middle, so where they overlap
	 * start wins. On a split connector the first child's end and the second child's start are the
	 * bend and report 2, the children's own midpoints report -1, and the first child is asked
	 * before the second.
	 */
	public final int hitTest(int x, int y) {
		int hit = -1;
		if (this.first == null) {
			if (this.startHandle.contains(x, y)) {
				return 0;
			}

			if (this.endHandle.contains(x, y)) {
				return 1;
			}

			if (this.midHandle.contains(x, y)) {
				return 2;
			}
		} else {
			// Maps the first child's result: 0 stays start, 1 (its end, the bend) becomes 2, and 2
			// (its midpoint) becomes -1 so the second child is tried.
			switch (hit = this.first.hitTest(x, y)) {
			case 1:
				hit = 2;
				break;
			case 2:
				hit = -1;
			}

			if (hit != -1) {
				return hit;
			}

			// Maps the second child's result: 0 (its start, the bend) becomes 2, 2 becomes -1, and
			// 1 (the outer end) or -1 pass through.
			switch (hit = this.second.hitTest(x, y)) {
			case 0:
				return 2;
			case 2:
				return -1;
			}
		}

		return hit;
	}

	/**
	 * A leaf is near when the point lies within 3.0 pixels of its segment; a split connector is
	 * near when either child is.
	 */
	public final boolean isNearLine(int x, int y) {
		boolean near = false;
		if (this.first == null) {
			double distance;
			if ((distance = this.pointToSegmentDistance(this.startX, this.startY,
					this.endX, this.endY, x, y)) < 3.0D) {
				near = true;
			}
		} else if (!(near = this.first.isNearLine(x, y))) {
			near = this.second.isNearLine(x, y);
		}

		return near;
	}

	/**
	 * Builds a triangle from the three pairwise distances. If the angle at an end is right or
	 * obtuse (law of cosines), that end is the nearest point; otherwise the height is 2*area/base,
	 * with area from Heron's formula. Example: (0,0)-(4,0) and point (2,3) give base 4, sides
	 * about 3.606, area 6 and distance 3.0.
	 */
	public final double pointToSegmentDistance(int x1, int y1, int x2,
			int y2, int px, int py) {
		double segmentLength = distance(x1, y1, x2, y2);
		double startDistance = distance(x1, y1, px, py);
		double endDistance = distance(x2, y2, px, py);
		// A point within 1e-6 of either endpoint gives distance 0, and a zero-length segment falls
		// back to the distance to its start.
		if (!(endDistance <= 1.0E-6D) && !(startDistance <= 1.0E-6D)) {
			if (segmentLength <= 1.0E-6D) {
				return startDistance;
			} else if (endDistance * endDistance >= segmentLength * segmentLength + startDistance * startDistance) {
				return startDistance;
			} else if (startDistance * startDistance >= segmentLength * segmentLength + endDistance * endDistance) {
				return endDistance;
			} else {
				// triangle height over the segment, from Heron's formula
				double halfPerimeter;
				return Math
						.sqrt((halfPerimeter = (segmentLength + startDistance + endDistance) / 2.0D)
								* (halfPerimeter - segmentLength) * (halfPerimeter - startDistance)
								* (halfPerimeter - endDistance))
						* 2.0D / segmentLength;
			}
		} else {
			return 0.0D;
		}
	}

	/**
	 * Squares are summed in int before the conversion to double, so each coordinate difference
	 * must stay below about 32767 for the sum to fit.
	 */
	private static double distance(int x1, int y1, int x2, int y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
	}

	public final ArrowConnector getFirst() {
		return this.first;
	}

	public final int getStartX() {
		return this.startX;
	}

	public final int getStartY() {
		return this.startY;
	}

	public final int getEndX() {
		return this.endX;
	}

	public final int getEndY() {
		return this.endY;
	}

	public final int getMidX() {
		return this.midX;
	}

	public final int getMidY() {
		return this.midY;
	}

	/**
	 * Reuses existing children through setEndpoints, which also re-splits any grandchildren at
	 * their own bends. Afterwards first runs from start to (x,y) and second from (x,y) to end.
	 */
	public final void split(int x, int y) {
		if (this.first == null) {
			this.first = new ArrowConnector(this.startX, this.startY, x,
					y);
		} else {
			this.first.setEndpoints(this.startX, this.startY, x, y);
		}

		if (this.second == null) {
			this.second = new ArrowConnector(x, y, this.endX, this.endY);
		} else {
			this.second.setEndpoints(x, y, this.endX, this.endY);
		}

	}

	/**
	 * Checks first only, since split always sets both children.
	 */
	public final boolean hasChildren() {
		return this.first != null;
	}

	/**
	 * Makes this a leaf again; its own handles and arrow were kept current by computeHandles, so
	 * nothing needs recomputing.
	 */
	public final void clearChildren() {
		this.first = null;
		this.second = null;
	}

	/**
	 * Requires hasChildren(); on a leaf first is null.
	 */
	public final int getSplitX() {
		return this.first.endX;
	}

	public final int getSplitY() {
		return this.first.endY;
	}

	/**
	 * A leaf reports the larger of its two end y values; a split connector reports the larger
	 * result of its two children.
	 */
	public final int getMaxY() {
		return this.hasChildren() ? Math.max(this.first.getMaxY(),
				this.second.getMaxY()) : Math.max(this.startY, this.endY);
	}

	public final int getMaxX() {
		return this.hasChildren() ? Math.max(this.first.getMaxX(),
				this.second.getMaxX()) : Math.max(this.startX, this.endX);
	}
}
