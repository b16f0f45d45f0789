package unnamed;

import java.awt.Point;

/**
 * One node move of an automatic layout: where the node was and where the layout puts it.
 */
final class LayoutStep {
	/** The layout command that planned this move. */
	final AutoLayoutCmd owner;
	final RoundedBoxNode node;
	final Point oldLocation;
	final Point newLocation;

	LayoutStep(AutoLayoutCmd owner, RoundedBoxNode node, Point oldLocation, Point newLocation) {
		this.owner = owner;
		this.node = node;
		this.oldLocation = oldLocation;
		this.newLocation = newLocation;
	}
}
