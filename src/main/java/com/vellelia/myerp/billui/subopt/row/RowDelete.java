/*
 * Deletes detail rows from a bill's active grid, either the current row or the rows the user has
 * selected. pDeleteRow checks the grid, that the table is writable and that the row is in range.
 * When the current row lies outside a non-empty selection, it asks which to delete, through a
 * dialog on the desktop or a script on the web side. pDoDeleteRow then deletes row by row, asking
 * pCheckCanDelete first; that check refuses rows whose map-tree node has children and drops rows
 * unknown to the document from the form grid only.
 */
package com.vellelia.myerp.billui.subopt.row;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JOptionPane;

public class RowDelete implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.pDeleteRow(context.getBillViewer());
	}

	private void pDeleteRow(final BillViewer billViewer) throws Throwable {
		int iSelectedRow = 0;
		if (billViewer.getBillDoc().getMetaTable().GetGridCount() == 0) {
			return;
		}

		int iCurTab = -1;
		// With no active grid, grid 0 and its selected row are used; without a selection nothing
		// happens.
		if (billViewer.getActiveGrid() == -1) {
			billViewer.setActiveGrid(0);
			iSelectedRow = billViewer.BFUI().getGrid(0).getSelectedRow();
			if (iSelectedRow < 0) {
				return;
			}
			billViewer.setActiveRow(iSelectedRow);
		}

		iCurTab = billViewer.getBillDoc().getMetaTable().MetaGrids.Item(billViewer.getActiveGrid()).TableIndex;

		// Tables not marked ForUpdateDB are never edited here, so their rows are not deleted.
		if (!billViewer.getBillDoc().getMetaTable().getTablePropItem(iCurTab).ForUpdateDB) {
			return;
		}

		// A grid of two rows or fewer is left alone, the same limit pDoDeleteRow checks before
		// each further deletion.
		if (billViewer.getActiveRow() < billViewer.getFirstDataRow()
				|| billViewer.BFUI().getGridRowCount(billViewer.getActiveGrid()) <= 2) {
			return;
		}

		if (billViewer.getBillDoc().getMetaTable().MetaGrids.Item(billViewer.getActiveGrid()).TableIndex < 1) {
			return;
		}

		ArrayList<BKBookmark> bookmarks = new ArrayList<BKBookmark>();
		ArrayList<Integer> selectRowList = new ArrayList<Integer>();
		int iSelectedCount = billViewer.getSelectedDtl(bookmarks, billViewer.getActiveGrid(), "", false,
				selectRowList);

		if (billViewer.getActiveRow() > billViewer.getLastDataRow() && iSelectedCount == 0) {
			// iSelectedCount == 0 才不操作
			return;
		}

		BillMetaField gridTreeField = billViewer.getBillDoc().getMetaTable()
				.getUIGrid(billViewer.getActiveGrid()).GridTreeField;
		Boolean flag = true;
		// flag false means the active row is past the data rows but a selection exists; the prompt
		// is skipped and the selection is deleted.
		if (billViewer.getActiveRow() > billViewer.getLastDataRow()) {
			if (iSelectedCount == 0) {
				// iSelectedCount == 0 才不操作
				return;
			}
			flag = false;
		}

		// 用户删除时点确认框
		if (flag && (gridTreeField == null || StringUtil.isBlankOrNull(gridTreeField.Key))
				&& selectRowList.size() > 0 && !selectRowList.contains(billViewer.getActiveRow())) {
			// On the web side the choice goes to a script that shows a three-way message box and
			// calls RowDelete with the selected list and 0 or 1, or does nothing on the third
			// answer.
			if (App.isWebMid()) {
				String script = "MsgBox({删除当前行还是删除选中行？是:删除当前行 ,否：删除选中行,取消:不删除},3)+"
						+ "switch(GetVariable(__Exp_DialogRet)=0,RowDelete({" + selectRowList + "},0)," // 删除当前行
						+ "GetVariable(__Exp_DialogRet)=1,RowDelete({" + selectRowList + "},1)," // 删除选中行
						+ "GetVariable(__Exp_DialogRet)=2,true)"; // 不删除
				billViewer.getUIExp().evaluate(script, "rowDelete");
				return;

			}
			final int iRet = this.showConfirm(billViewer);
			// showConfirm returns the Swing YES_NO_CANCEL values: 0 for yes, 1 for no (keep the
			// selection), 2 for cancel, and -1 when the dialog is closed, which is treated as
			// cancel.
			if (iRet == 0) { // 是 删除当前行
				iSelectedCount = 0; // iSelectedCount==0 时只删除当前行
			} else if (iRet == 2 || iRet < 0) { // 取消
				return;
			}
		}
		if (flag && gridTreeField != null && !StringUtil.isBlankOrNull(gridTreeField.Key)) {
			DebugUtil.debug(">gridTreeField.rowDelete not impl"); 
		}
		this.pDoDeleteRow(billViewer, selectRowList, iSelectedCount);

	}

	/**
	 * 执行删除行
	 * 
	 * @param billViewer
	 * @param selectRowList->要删除的行号信息
	 * @param iSelectedCount->要删除的行数
	 * @throws Throwable
	 */
	public static void pDoDeleteRow(BillViewer billViewer, ArrayList<Integer> selectRowList, int iSelectedCount)
			throws Throwable {
		// A positive count is replaced by the list size. Zero means one deletion at the current
		// active row, so the list is cleared and no row is repositioned. A negative count runs no
		// deletions.
		if (iSelectedCount > 0) {
			iSelectedCount = selectRowList.size();
		} else if (iSelectedCount == 0) {
			iSelectedCount = 1;
			selectRowList.clear();
		}
		int iRemoved = 0;
		for (int iIdx = 0; iIdx < iSelectedCount; iIdx++) {
			if (selectRowList.size() > 0) {
				// Each deletion shifts later rows up by one, so each index is reduced by the
				// number of rows removed before it.
				// Example: selected rows 3, 5, 8 are deleted at 3, 4, 6. This holds only for a
				// list in ascending order.
				billViewer.setActiveRow((selectRowList.get(iIdx)) - iRemoved);
			}

			// From the second deletion on, the loop stops once the active row drops below 1 or the
			// grid is down to two rows.
			if (iIdx > 0 && (billViewer.getActiveRow() < 1
					|| billViewer.BFUI().getGridRowCount(billViewer.getActiveGrid()) <= 2)) {
				return;
			}
			billViewer.getBillDoc().setTableIndex(billViewer.getBillDoc().getMetaTable()
					.MetaGrids.Item(billViewer.getActiveGrid()).TabIndex);
			final int iRowsBefore = billViewer.BFUI().getGridRowCount(billViewer.getActiveGrid());
			RowDelete rowDelete = new RowDelete();
			Boolean bCanDelete = rowDelete.pCheckCanDelete(billViewer);
			if (bCanDelete) {
				// 删除用户选中的行
				billViewer.deleteRow();
				if (billViewer.getActiveRow() <= billViewer.getActiveGridRows()) {
					billViewer.setFocusRow(billViewer.getActiveRow());
				}
			}
			// iRemoved grows by the actual drop in grid rows rather than by one, so a row refused
			// by pCheckCanDelete shifts no later index. Example: for 3, 5, 8 with row 5 refused,
			// deletions happen at rows 3 and 7.
			iRemoved += iRowsBefore - billViewer.BFUI().getGridRowCount(billViewer.getActiveGrid());
		}
	}

	private boolean pCheckCanDelete(final BillViewer billViewer) throws Throwable {

		final BKBookmark oldBkmk = billViewer.getBookMark();
		final Vector<BKBookmark> allBkmk = billViewer.getBillDoc().getAllBkmk(billViewer.getActiveGrid(), false,
				false);
		// A row whose bookmark the document does not hold is removed from the form grid only and
		// reported as not deletable, so deleteRow is skipped for it.
		if (!allBkmk.contains(oldBkmk)) {
			billViewer.getBillForm().removeRow(billViewer.getActiveGrid(), billViewer.getActiveRow());
			return false;
		} else {
			if (oldBkmk != null && !oldBkmk.isFixRow()) {
				billViewer.getBillDoc().setBookmarkAndGridIndex(billViewer.getActiveGrid(), oldBkmk);
			}
		}

		final int nTableIndex = billViewer.getBillDoc().getTableIndex();
		final BillMetaTablePropItem table = billViewer.getBillDoc().getMetaTable()
				.getTablePropItem(nTableIndex);
		BillMetaField dtlIdField = null;
		if (table != null) {
			dtlIdField = billViewer.getBillDoc().getMetaTable().getTablePropItem(nTableIndex).BillDtlIDField;
		}
		// Rows without a recordset, a detail ID field or a detail ID value have nothing to check
		// and may be deleted, as may dictionary rows.
		if (billViewer.getBillDoc().getRst(nTableIndex) == null || dtlIdField == null
				|| billViewer.getBillDoc().getRst(nTableIndex).bkGetObject(dtlIdField.DBColumnName) == null) {
			return true;
		}

		if (billViewer.getMetaTable().TableType == EBillTableType.ebttDictionary) {
			return true;
		}

		final BKRowSet rst = BillMidLib.MBillGetMapTree_GetMapTreeByBillType(
				billViewer.getBillDoc().getFilter(), App.getEnv(billViewer));

		if (rst == null) {
			return true;
		}

		if (rst.bkSize() == 0) {
			return true;
		}

		int iRealDtlID = billViewer.getBillDoc().getRst(nTableIndex).bkGetInt("BillDtlID");
		rst.setFilter("BillDtlID=" + iRealDtlID);

		if (rst.bkSize() > 0) {
			// A node whose TreeRight is exactly TreeLeft + 1 has no descendants: 4 and 5 allow the
			// delete, while 4 and 9 show the already-pushed-down error.
			if (rst.bkGetInt("TreeLeft") + 1 == rst.bkGetInt("TreeRight")) {
				return true;
			} else {
				showErr(billViewer);
				return false;
			}
		}

		return true;
	}

	protected void showErr(BillViewer billViewer) throws Throwable {
		// On the web side the message is raised as a BKError instead of a dialog, and the throw
		// also ends the delete loop in pDoDeleteRow.
		if (App.isWebMid()) {
			throw new BKError("该明细已经下推过，不能删除");
		}
		JOptionPaneEx.showMessageDialog(billViewer.BFUI().toComponent(), "该明细已经下推过，不能删除", "系统提示",
				JOptionPane.ERROR_MESSAGE);
	}

	protected int showConfirm(final BillViewer billViewer) throws Throwable {
		if (App.isWebMid()) {
			// 走web端 直接按删除选中行处理
			return 1;
		}
		return JOptionPaneEx.showConfirmDialog(billViewer.BFUI().toComponent(),
				"删除当前行还是删除选中行?\n是 删除当前行,否 删除选中行,取消 不删除", "系统提示",
				JOptionPane.YES_NO_CANCEL_OPTION);
	}
}
