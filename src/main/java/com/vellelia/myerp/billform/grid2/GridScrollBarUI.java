/*
 * Grid scroll bar UI that, only while the superclass performs a unit or block scroll, turns on the
 * GridScrollBar's drag or hover mode and stores the scroll direction in its unitIncrement.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.skin.windows.WindowsScrollBarUI;

import unnamed.GridScrollBar;

/**
 * 表格滚动条的UI，在按单元或按块滚动期间设置滚动条的状态和滚动方向。
 */
public class GridScrollBarUI extends WindowsScrollBarUI
{
    @Override
    protected void scrollByUnit(int direction) {
	GridScrollBar gsb = (GridScrollBar)scrollbar;
	gsb.setDragMode(true);
	// The direction passed in by the UI is -1 or +1, so unitIncrement carries the sign of the step
	// until the next scroll.
	gsb.unitIncrement = direction;
	super.scrollByUnit(direction);
	gsb.setDragMode(false);
    }
    
    @Override
    protected void scrollByBlock(int direction) {
	GridScrollBar gsb = (GridScrollBar)scrollbar;
	gsb.setHoverMode(true);
	gsb.unitIncrement = direction;
	super.scrollByBlock(direction);
	gsb.setHoverMode(false);
    }
}
