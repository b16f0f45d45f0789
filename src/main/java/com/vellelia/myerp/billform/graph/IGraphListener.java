/*
 * Callback contract for a graph editor working on DrawableItem objects: node creation receives
 * only a position, links join two DrawableItems, and fireCanLink returns the owner's boolean
 * answer on linking two items.
 */
package com.vellelia.myerp.billform.graph;

import java.awt.Point;

import unnamed.DrawableItem;

public interface IGraphListener {
	
	void fireNewNode(int pX, int pY);
	
	void fireNewLink(DrawableItem pFrom, DrawableItem pTo);
	
	void fireRedirectLink(DrawableItem pLink, DrawableItem pFrom, boolean isFrom);
	
	void fireReshapeLink(DrawableItem pLink, Point p, boolean bfirst);
	
	/**
	 * Takes a position plus deltas, unlike the exgraph listener's fireMoveNode, which takes start
	 * and end coordinates.
	 */
	void fireMoveNode(DrawableItem pNode, int pX, int pY, int pDeltaX, int pDeltaY);
	
	void fireElementDblClick(DrawableItem pElement);
	
	boolean fireCanLink(DrawableItem pNode1, DrawableItem pNode2);
	
	void fireElementRightClick(DrawableItem pElement, int pX, int pY);

	int getDesignType();
	
	void fireElementClick(DrawableItem pElement);
	
	/**
	 * 
	 * @param pElement
	 * @return 如果不需要显示，返回null 
	 */
	String fireNeedTooltip(DrawableItem pElement);
}
