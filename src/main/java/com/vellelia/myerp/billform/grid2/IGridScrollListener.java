/*
 * Receives scroll-position changes and resizes from a scrolling grid, and reports whether each
 * scroll bar is visible.
 */
package com.vellelia.myerp.billform.grid2;

public interface IGridScrollListener {
	public void fireScrollPosChanged(int xPos, int yPos);

	public boolean isVerticalScrollVisible();

	public boolean isHorzontalScrollVisible();

	public void fireResize();
}
