/*
 * Resets navigation tree grid 0 so that every row is checked and its first cell is black. It
 * redraws the grid once after the loop, so callers need no redraw of their own.
 */
package com.vellelia.myerp.billui.subopt.right;

import com.vellelia.myerp.billui.BillViewer;

import java.awt.Color;

class RightCommon {
	static void refreshNav(BillViewer ui){
		int count = ui.BFUI().getTreeGrid(0).getRowCount();
		for(int i=0;i<count;i++){
			ui.BFUI().getTreeGrid(0).getModel().setRowChecked(i, true);
			ui.BFUI().getTreeGrid(0).getModel().setCellForeColor(i, 0, Color.BLACK);
		}
		ui.BFUI().getTreeGrid(0).redraw();
	}
}
