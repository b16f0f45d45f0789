/*
 * Adds a new detail row near the active row of a bill's grid and moves the focus to it. With no
 * active grid, grid 0 and its selected row are used, unless the bill is a dictionary. Nothing is
 * inserted for tables not marked ForUpdateDB, for rows before the first data row, or when the grid
 * has no data rows.
 */
package com.vellelia.myerp.billui.subopt.row;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class RowInsert implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.pRowInsert(context.getBillViewer());
	}

	private void pRowInsert(BillViewer billViewer) throws Throwable {
		final BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		if (metaTable.GetGridCount() == 0) {
			return;
		}
		int iSelectedRow;
		
		if (billViewer.getActiveGrid() == -1 ) {
			if(metaTable.TableType == EBillTableType.ebttDictionary)
				return;
			billViewer.setActiveGrid(0);
			iSelectedRow = billViewer.BFUI().getGrid(0).getSelectedRow();
			if (iSelectedRow >= 0) {
				billViewer.setActiveRow(iSelectedRow); 
			}else{
				return;
			}
		}
		final int iCurTab = metaTable.MetaGrids.Item(billViewer.getActiveGrid()).TableIndex;

		final BillMetaTablePropItem tablePropItem = metaTable.getTablePropItem(iCurTab);
		if (tablePropItem == null || !tablePropItem.ForUpdateDB) {
			return;
		}
		if (billViewer.getActiveRow() < billViewer.getFirstDataRow()) {
			return;
		}
		if (billViewer.getLastDataRow() < 1) {
			return;
		}
		// When the active row is the row just after the last data row, no row is added; otherwise
		// the active row steps back one before addNewRow. Example: with last data row 5, active
		// row 3 makes row 2 active, while active row 6 adds nothing.
		if (billViewer.getActiveRow() != billViewer.getLastDataRow() + 1) {
			if(billViewer.getActiveRow()>0) {
				billViewer.setActiveRow(billViewer.getActiveRow() - 1);
			}
			int newRow = billViewer.addNewRow();
			billViewer.setFocusRow(newRow);
		}


	}
}
