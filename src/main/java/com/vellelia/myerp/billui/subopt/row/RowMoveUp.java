/*
 * Swaps the active detail row with the row above it. doOpt sets the document ResultCode to -1 when
 * no grid is active. pRowUp refuses rows 1 and below, bills with no grids or grids with at most
 * one data row, the row just after the last data row, and the first data row. For tree grids the
 * levels of both rows are read before exchangeRow and written back afterwards.
 */
package com.vellelia.myerp.billui.subopt.row;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class RowMoveUp implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error(">subOpt not impl:" + opt.getOptKey());
		if (context.getBillViewer().getActiveGrid() == -1) {
			context.getBillViewer().getBillDoc().ResultCode = -1;
			return;
		}
		this.pRowUp(context.getBillViewer());
		return;
	}
	
	private void pRowUp(BillViewer billViewer) throws Throwable
	{
		int nLevelTop = 0;
		int nLevelDown = 0;
		int nActiveRow = 0;
		int nLastDataRow = 0;
		int nFirstDataRow = 0;
		if (billViewer.getActiveRow() <= 1)
		{
			return;
		}
		if (billViewer.getBillDoc().getMetaTable().GetGridCount() == 0)
		{
			return;
		}
		nActiveRow = billViewer.getActiveRow();
		nLastDataRow = billViewer.getLastDataRow();
		if (nLastDataRow <= 1)
		{
			return;
		}
		// Row nLastDataRow + 1 lies past the data rows and is not moved.
		if (nActiveRow == nLastDataRow + 1)
		{
			return;
		}
		nFirstDataRow = billViewer.getFirstDataRow();
		if (nActiveRow == nFirstDataRow)
		{
			return;
		}
		BillMetaField UIGrid = billViewer.getBillDoc().getMetaTable().getUIGrid(billViewer.getActiveGrid()).GridTreeField;
		final BillFormGrid2 formgrid = billViewer.getBillForm().getTreeGrid(billViewer.getActiveGrid());

		if (UIGrid != null)
		{
			// Example: moving row 4 up reads the level of row 3 as nLevelTop and the level of row
			// 4 as nLevelDown.
			nLevelTop = formgrid.getRowLevel(nActiveRow -1);
			nLevelDown = formgrid.getRowLevel(nActiveRow);
		}
		billViewer.exchangeRow(nActiveRow , nActiveRow -1);
		if (UIGrid != null && UIGrid.getKey().length() > 0)
		{

			// The active row gets nLevelTop and the row above it gets nLevelDown.
			formgrid.setRowLevel(billViewer.getActiveRow(), nLevelTop);
			billViewer.setValue(UIGrid.LevelValue, nLevelTop);
			billViewer.setActiveRow(billViewer.getActiveRow() - 1);
			formgrid.setRowLevel(billViewer.getActiveRow(), nLevelDown);
			billViewer.setValue(UIGrid.LevelValue, nLevelDown);
		}
		else
		{
			// Focus follows the moved row to its new position, one above where it started.
			billViewer.setFocusRow(nActiveRow - 1);
		}
	}
}
