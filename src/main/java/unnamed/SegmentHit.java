package unnamed;

import java.awt.Point;

/**
 * Holds a segment's start and end points and its owning RoundedBoxNode; the LayoutMoveCommand
 * argument is not stored.
 */
final class SegmentHit {
	public Point endPoint = null;
	public Point startPoint = null;
	public RoundedBoxNode owner = null;

	public SegmentHit(LayoutMoveCommand parent, RoundedBoxNode owner,
			Point startPoint, Point endPoint) {
		this.owner = owner;
		this.endPoint = endPoint;
		this.startPoint = startPoint;
	}
}
