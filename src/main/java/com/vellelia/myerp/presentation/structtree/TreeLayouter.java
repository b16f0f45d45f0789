package com.vellelia.myerp.presentation.structtree;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import unnamed.DiagramBox;

/**
 * Strategy for positioning DiagramBox nodes. Callers that only use this interface can switch
 * layout algorithms without other changes.
 */
public interface TreeLayouter {

	/**
	 * layout all the nodes in the diagram according to the implemented
	 * algorithm.
	 *
	 */
	public void layoutDiagram(DiagramBox diagram);

	/**
	 *
	 * @return the size of the diagram.
	 */
	public Dimension getSize();

	/**
	 * get the rectangle that spans the node of the level which intersect the
	 * given point on the X dimension. this allows us to get a bounding
	 * rectangle for the entire level, instead of just the node.
	 *
	 * @param point
	 * @return a rectangle on the X dimension for the entire level.
	 */
	public Rectangle getLevelRectangle(Point point);

}
