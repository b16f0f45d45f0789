/*
 * Swaps the active detail row with the row below it. doOpt logs the opt key at error level, sets
 * the document ResultCode to -1 when there is no active grid or no grid, and skips rows before the
 * first data row. pRowDown then refuses rows below 1, grids with at most one data row, and the
 * last data row itself. For tree grids the indent levels are read before exchangeRow and written
 * back to the active row and the row above it.
 */
package com.vellelia.myerp.billui.subopt.row;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class RowMoveDown implements SubOpt{
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error(">subOpt not impl:"+opt.getOptKey());
		if (context.getBillViewer().getActiveGrid() == -1 || context.getBillViewer().getMetaTable().GetGridCount() == 0) {
			context.getBillViewer().getBillDoc().ResultCode = -1;
			return;
		}
		if(context.getBillViewer().getActiveRow()<context.getBillViewer().getFirstDataRow()) {
			return;
		}
		this.pRowDown(context.getBillViewer());
		return;
		
	}
	
	private void pRowDown(BillViewer billViewer) throws Throwable
	{
		int nLevelTop = 0;
		int nLevelDown = 0;
		int nLastDataRow = 0;
		if (billViewer.getBillDoc().getMetaTable().GetGridCount() == 0)
		{
			return;
		}
		if (billViewer.getActiveRow() < 1)
		{
			return;
		}
		nLastDataRow = billViewer.getLastDataRow();
		if (nLastDataRow <= 1)
		{
			return;
		}

		if (billViewer.getActiveRow() >= nLastDataRow)
		{
			return;
		}
		BillMetaField UIGrid = billViewer.getBillDoc().getMetaTable().getUIGrid(billViewer.getActiveGrid()).GridTreeField;
		BillFormGrid2 formgrid = billViewer.getBillForm().getTreeGrid(billViewer.getActiveGrid());
		// Levels are read only for tree grids; without a tree field both stay 0 and are never
		// written.
		if (UIGrid != null)
		{
			nLevelTop = formgrid.getRowLevel(billViewer.getActiveRow());
			nLevelDown = formgrid.getRowLevel(billViewer.getActiveRow() + 1);
		}
		billViewer.exchangeRow(billViewer.getActiveRow() , billViewer.getActiveRow() + 1);
		if (UIGrid != null && UIGrid.getKey().length() > 0)
		{
			formgrid.setRowLevel(billViewer.getActiveRow(), nLevelTop);
			// Each level is set both in the grid display and in the LevelValue field, so the two
			// agree.
			billViewer.setValue(UIGrid.LevelValue, nLevelTop);	
			billViewer.setActiveRow(billViewer.getActiveRow() -1);
			formgrid.setRowLevel(billViewer.getActiveRow(), nLevelDown);
			billViewer.setValue(UIGrid.LevelValue, nLevelDown);
		}
		else
		{
			// Grids without a tree field only move the focus to the active row after the exchange.
			billViewer.setFocusRow(billViewer.getActiveRow());
		}
	}
}
