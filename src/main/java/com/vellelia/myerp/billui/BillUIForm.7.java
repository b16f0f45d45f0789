package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.FieldValueChangeTracNode;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.Iterator;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
	private CellStatusManager cellStatusManager = null;

	/* 最后一次展示的字段信息。 */
	ShowArea curShowArea;

	/* 业务单据编辑视图 */
	protected BillViewer billViewer;

	/* UI表单 */
	protected BillForm billForm;

	/* 是否正在装载 */
	public boolean mbLoading = false;

	protected Object mvCurValue;

	private Object mvOldValue;

	private int mlActiveGrid = 0;

	private void ensureFieldIsShow(BillMetaField metaField, int rowIndex) throws Throwable {
		if (curShowArea == null) {
			return;
		}
		if (!curShowArea.isShowing(metaField, rowIndex)) {
			return;
		}

		int gridIndex = metaField.GridIndex;
		// While head data is shown, grid fields are skipped. Otherwise only the grid, row and
		// field that are currently shown get through.
		if (curShowArea.isCurShowHeadData) {
			if (gridIndex >= 0) {
				// 当前展示的是表头数据，表格字段忽略。
				return;
			}
		} else {
			if (!(gridIndex == curShowArea.curShowGridAndRow.gridIndex
					&& rowIndex == curShowArea.curShowGridAndRow.rowIndex
					&& existField(gridIndex, rowIndex, metaField, null))) {
				// 不是当前展示的行，或者行中不包含这个字段，忽略。
				return;
			}
		}

		if (!curShowArea.prepareShowField(metaField)) {
			return;
		}

		try {
			if (gridIndex < 0) {
				pShowHeadDataField(metaField);
			} else {
				EBillFieldLocation location = metaField.getUILocation();
				if (location == EBillFieldLocation.ebflUIFixRow) {
					showFieldInFixRow(metaField, rowIndex);
				} else if (location == EBillFieldLocation.ebflUIGroupRow) {
					showFieldInFixRow(metaField, rowIndex);
				} else if (location == EBillFieldLocation.ebflUIDataRow) {
					// A data row without a bookmark is shown as a blank row.
					if (getRowBookMark(gridIndex, rowIndex) == null) {
						showFieldInBlankRow(metaField, rowIndex);
					} else {
						showFieldInDataRow(metaField, rowIndex);
					}
				}
			}
		} finally {
			// endShowField runs even when showing throws, to balance the prepareShowField that
			// succeeded above.
			curShowArea.endShowField(metaField);
		}
	}

	/*
	 * 检查指定字段是否在展开行中
	 */
	private boolean isFieldInExpandRow(BillMetaField oFld) {
		int nGrid = oFld.GridIndex;
		BillMetaUIGrid metaGrid = billViewer.getMetaTable().MetaGrids.Item(nGrid);
		Iterator<BillMetaUIGridRow> it = metaGrid.rows.iterator();
		Iterator<BillMetaField> itFld = null;
		BillMetaField metaFld = null;
		while (it.hasNext()) {
			BillMetaUIGridRow row = it.next();
			if (row.isFixedRow()) {
				if (!row.getColFields().contains(oFld)) {
					continue;
				}
				itFld = row.getColFields().iterator();
				while (itFld.hasNext()) {
					metaFld = itFld.next();
					if (metaFld != null) {
						if (metaFld.isExandRowField()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 将字段设置为指定值(按Key)
	 *
	 * @param sKey
	 * @param RHS
	 * @throws Throwable
	 */
	public void setValue(String sKey, boolean bRunTriggers, boolean bRowProcess, boolean addNewForLastRow, Object RHS)
			throws Throwable {
		BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(sKey);
		if (metaFld == null) {
			// An unknown key throws here, while setValue(String, Object, ...) ignores an unknown
			// key.
			throw new BKError(12345, null, "表 #" + billViewer.getMetaTable().Key + "# 中的配置字段 #" + sKey + "# 不存在,请确认配置是否正确");
		}
		this.setValue(metaFld, bRunTriggers, bRowProcess, addNewForLastRow, RHS);
	}

	/**
	 * 设置字段值
	 *
	 * @param metaFld
	 *            配置字段
	 * @param bRunTriggers
	 *            是否触发函
	 * @param RHS
	 *            字段值(用户可直接传入字段值，禁止传入字段显示值，否则可能导致程序出错)
	 * @throws Throwable
	 */
	public void setValue(BillMetaField metaFld, boolean bRunTriggers, boolean bRowProcess, boolean addNewForLastRow,
			Object RHS) throws Throwable {
		int gridIndex = getGridIndex(metaFld);
		this.setValue(gridIndex, getActiveRow(gridIndex), metaFld, bRunTriggers, bRowProcess, addNewForLastRow, RHS);
	}

	/**
	 * 设置字段值
	 *
	 * @param gridIndex
	 *            表格号
	 * @param rowIndex
	 *            表格的行号
	 * @param metaFld
	 *            配置字段
	 * @param bRunTriggers
	 *            是否触发函
	 * @param RHS
	 *            字段值(用户可直接传入字段值，禁止传入字段显示值，否则可能导致程序出错)
	 * @throws Throwable
	 */
	public void setValue(int gridIndex, int rowIndex, BillMetaField metaFld, boolean bRunTriggers, boolean bRowProcess,
			boolean addNewRowLastRow, Object RHS) throws Throwable {
		if (metaFld == null) {
			return;
		}

		// Grid fields load the grid and the target row first, so that a bookmark exists when the
		// old value is read.
		if (metaFld.GridIndex >= 0) {
			this.ensureGridLoadData(gridIndex);
			// 获取行对象。
			BillFormRow2 row = this.getRow(gridIndex, rowIndex);
			if (row != null && row.isNeedLoadData()) {
				this.showDtlLineByRow(gridIndex, null, rowIndex);
			}
		}

		/* 字段可能尚未初始化，先初始化再赋值。 */
		if (curShowArea != null && curShowArea.isShowing(metaFld, rowIndex)) {
			if (curShowArea.prepareShowField(metaFld)) {
				this.pInitHeadField(metaFld);
				curShowArea.endShowField(metaFld);
			}
		}

		this.pSetValue(gridIndex, rowIndex, metaFld, RHS, bRunTriggers, bRowProcess, addNewRowLastRow);
	}

	public IUnitType getUnitType(BillMetaField metaFld) throws Throwable {
		EBillFieldLocation location = metaFld.getUILocation();
		IUnitType unitType = null;
		// If the form has no head entry for this key, there is no unit type.
		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone) {
			String fldKey = metaFld.Key;
			if (billForm != null && !billForm.existsHead(fldKey)) {
				unitType = null;
			} else {
				unitType = billForm.getHeadUnitType(fldKey);
			}
		} else if (location == EBillFieldLocation.ebflUIFixRow) {
			int lGrid = metaFld.GridIndex;
			int lCol = this.pGetGridCol(metaFld);
			int lRow = billViewer.getMetaTable().getUIGrid(lGrid).getFixCellRow(metaFld);
			// A negative fixed-row number counts from the bottom. With 10 rows, -1 gives row 9.
			if (lRow < 0) {
				lRow = billForm.getGridRowCount(lGrid) + lRow;
			}
			unitType = billForm.getCellUnitType(lGrid, lRow, lCol);
		} else if (location == EBillFieldLocation.ebflUIGroupRow || location == EBillFieldLocation.ebflUIDataRow) {
			int lCol = this.pGetGridCol(metaFld);
			// 获取metaFld所在表格号
			int gridIndex = metaFld.GridIndex;
			unitType = billForm.getCellUnitType(gridIndex, this.getActiveRow(gridIndex), lCol);
		}
		return unitType;
	}

	private void pCommitLastInputHead(String key) throws Throwable {
		if (billForm == null) {
			return;
		}
		Object vUIValue = null;

		/* 确定UI控件上的取值 */
		vUIValue = billForm.getValue(key);

		BillMetaField oldMetaField = null;
		oldMetaField = this.getMetaTable().MetaFields.Item(key);
		if (oldMetaField != null) {
			if (oldMetaField.ControlType == EControlType.etCHECKBOX) {
			}

			Object RHS = vUIValue;
			this.pSetValue(oldMetaField, RHS, true, true, true);
			return;
		}

	}

	private void pCommitLastInputCell(int gridIndex, int rowIndex, int columnIndex) throws Throwable {
		// A negative grid, row or column commits nothing.
		if (gridIndex < 0 || rowIndex < 0 || columnIndex < 0) {
			return;
		}
		if (billForm == null) {
			return;
		}

		Object vUIValue;

		/* 确定UI控件上的取值 */
		vUIValue = billForm.getCellValue(gridIndex, rowIndex, columnIndex);

		BillMetaField oldMetaField = null;
		int lActiveGrid = mlActiveGrid;
		int lActiveRow = this.getActiveRow();

		// The active grid and row are switched to the edited cell while it is committed, then set
		// back to the earlier values.
		this.activeGrid(gridIndex);
		this.pSetActiveRow(rowIndex);

		oldMetaField = this.pGetGridCellField(gridIndex, rowIndex, columnIndex);
		if (oldMetaField != null) {

			if (oldMetaField.ControlType == EControlType.etCHECKBOX) {
			}

			// The document's table index is matched to the active grid before the value is
			// written.
			this.getBillDoc().setTableIndexByGridIndex(mlActiveGrid);

			this.pSetValue(oldMetaField, vUIValue, true, true, true);

			BillMetaUIGridCell oGridCell = oldMetaField.getMetaUIGridCell();
			if (oGridCell != null) {
				EGridColType cellType = oGridCell.CellType;
				if (cellType == EGridColType.eGCT_DATETIME) {
				} else if (cellType == EGridColType.eGCT_COMBOLIST) {
				} else if (cellType == EGridColType.eGCT_CHECKBOX) {
				}
			}

			this.activeGrid(lActiveGrid);
			this.pSetActiveRow(lActiveRow);
			return;
		}

	}

	private void pSetValue(BillMetaField metaFld, Object vUIValue, boolean bRunTrigger, boolean bRowProcess,
			boolean addNewRowLastRow) throws Throwable {
		int gridIndex = getGridIndex(metaFld);
		this.pSetValue(gridIndex, getActiveRow(gridIndex), metaFld, vUIValue, bRunTrigger, bRowProcess,
				addNewRowLastRow);
	}

	/**
	 * 设置字段值
	 *
	 * @param sKey
	 *            字段Key
	 * @param value
	 *            字段值(请注意，对于复选/单选控件，需要传字段值，而不是显示值)
	 * @param bRunTrigger
	 *            是否触发函
	 */
	public void setValue(String sKey, Object value, boolean bRunTrigger, boolean bRowProcess, boolean addNewRowLastRow)
			throws Throwable {
		BillMetaField oFld = getMetaTable().MetaFields.Item(sKey);
		if (oFld != null) {
			pSetValue(oFld, value, bRunTrigger, bRowProcess, addNewRowLastRow);
		}
	}

	private void pSetValue(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue, boolean bRunTrigger,
			boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		boolean bUIValueEmpty = (vUIValue == null);
		Object oUIValue = null;
		// Data-row fields give the control the raw input instead of the converted UI form.
		if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
			oUIValue = vUIValue;
		}

		// Two conversions are made: the one with the extra flag is the form given to the control,
		// and the other is the value that is stored.
		Object vAssignUIValue = BillHelper.ConvertValue(vUIValue, metaFld, true);
		vUIValue = BillHelper.ConvertValue(vUIValue, metaFld);

		/* 确定DataTable上的存储值 */
		Object vDocValue = null;
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		// Head fields, unplaced fields and fixed-row fields of a grid whose fixed rows have no
		// bookmark read their old value through the document directly, not through a grid row.
		if (metaFld.getUILocation() == EBillFieldLocation.ebflHead || metaFld.getUILocation() == EBillFieldLocation.ebflNone
				|| (metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow
						&& !metaTable.getUIGrid(gridIndex).isFixRowHasBookmark())) {
			BillMetaUICommon oUICommon = metaFld.getUICommon();
			if (oUICommon != null && metaFld.getDBLocation() != EBillFieldLocation.ebflNone.get()) {
				if (StringUtil.isBlankOrNull(oUICommon.PanelKey) == false && metaTable.PanelDic != null) {
					BillMetaUIPanel oPanel = metaTable.PanelDic.get(oUICommon.PanelKey);
					// A panel with a table filter moves the document to the row that matches the
					// filter before the old value is read.
					if (oPanel != null && StringUtil.isBlankOrNull(oPanel.TableFilter) == false) {

						BKBookmark bkmk = billDoc.getBookMarkByFilter(metaFld.getDBLocation(), oPanel.TableFilter);

						billDoc.setTableIndex(metaFld.getDBLocation());
						billDoc.setBookmark(metaFld.getDBLocation(), bkmk);
					}
				}
				vDocValue = billDoc.GetFieldValueByObject(metaFld);
			}
		} else {
			/* 定位数据行 */
			BillFormRow2 row = this.getRow(gridIndex, rowIndex);
			BKBookmark vBkmkByRow = null;
			if (row != null) {
				if (row.isDataHasLoaded()) {
					vBkmkByRow = row.bookmark;
					// Subtotal and fixed-row bookmarks do not move the document's current row.
					if (!(vBkmkByRow.isSubTotal() || vBkmkByRow.isFixRow())) {
						billDoc.setBookmarkAndGridIndex(gridIndex, vBkmkByRow);
					}
				}
			}
			// If the row's data has not been loaded, no bookmark is set and the old value stays
			// null.
			if (metaFld.getDBLocation() != 0 || metaFld.SpanIndex != 0) {
				if (vBkmkByRow != null) {
					vDocValue = billDoc.GetFieldValueByObject(metaFld);
				}
			}
		}

		RefParameter assignValueChanged = new RefParameter(false);
		RefParameter rValue = new RefParameter(vUIValue);

		if (oUIValue != null) {
			this.pSetUIValue(gridIndex, rowIndex, metaFld, oUIValue, assignValueChanged, rValue);
		} else {
			this.pSetUIValue(gridIndex, rowIndex, metaFld, vAssignUIValue, assignValueChanged, rValue);
		}
		// 更新数据
		if (((Boolean) assignValueChanged.getValue())) {
			// 界面赋值时值被改变，重新转换一次值
			vUIValue = BillHelper.ConvertValue(rValue.getValue(), metaFld);
		}

		// 保存
		Object vOldValue = mvOldValue;
		Object vCurValue = mvCurValue;

		// pCommitCellData compares these two fields: the value stored before the change against
		// the converted new value.
		mvOldValue = vDocValue;
		mvCurValue = vUIValue;
		{
			// openDelay reports whether this call opened the delay, so only that call closes it in
			// the finally block, and a nested setValue leaves an outer delay open.
			boolean isOpenSuccess = cellStatusManager.openDelay();
			try {
				pCommitCellData(gridIndex, rowIndex, metaFld, vUIValue, bRunTrigger, bRowProcess, addNewForLastRow);
			} finally {
				if (isOpenSuccess) {
					cellStatusManager.closeDelay();
				}
			}
		}

		mvOldValue = vOldValue;
		mvCurValue = vCurValue;
	}

	/*
	 * 设置控件高级UI数据
	 */
	public void setAdvancedUIValue(String sKey, Object vUIValue) throws Throwable {
		BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(sKey);
		int gridIndex = getGridIndex(metaFld);
		this.pSetUIValue(gridIndex, getActiveRow(gridIndex), metaFld, vUIValue);
	}

	/**
	 * 设置控件高级UI数据
	 *
	 * @param sKey
	 * @param vUIValue
	 * @throws Throwable
	 */
	public void SetAdvancedUIValue(String sKey, Object vUIValue) throws Throwable {
		BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(sKey);
		int gridIndex = getGridIndex(metaFld);
		this.pSetUIValue(gridIndex, getActiveRow(gridIndex), metaFld, vUIValue);
	}

	private void pSetUIValue(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue) throws Throwable {
		pSetUIValue(gridIndex, rowIndex, metaFld, vUIValue, null, null);
	}

	private void pSetUIValue(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue,
			RefParameter assignValueChanged, RefParameter rValue) throws Throwable {
		if (metaFld.getUILocation() == EBillFieldLocation.ebflHead) {
			pShowHeadField(metaFld, vUIValue, assignValueChanged, rValue);
			if (metaFld.FieldType == EBillFieldType.ebftItemID || metaFld.FieldType == EBillFieldType.ebftDynamicItemID) {
				pShowHeadItemFields(metaFld, VarUtil.toInt(vUIValue));
			}
		} else if (metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
			fillData(gridIndex, rowIndex, -1, metaFld, vUIValue, assignValueChanged, rValue);

			if (metaFld.getItemPropFlds() != null && metaFld.getItemPropFlds().Count() > 0) {
				pResetItemCells(gridIndex, rowIndex, metaFld, vUIValue, true);
			}
		} else if (metaFld.getUILocation() == EBillFieldLocation.ebflUIGroupRow) {
			setCellData(gridIndex, rowIndex, metaFld, vUIValue, assignValueChanged, rValue);
		} else if (metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow) {
			int nCol = pGetGridCol(metaFld);
			int nRow;
			// Fixed rows that have a bookmark and contain an expand-row field use the given row
			// number, as long as it is above 0.
			if (billViewer.getMetaTable().getUIGrid(gridIndex).isFixRowHasBookmark() && isFieldInExpandRow(metaFld)
					&& rowIndex > 0) {
				nRow = rowIndex;
			} else {
				nRow = pGetGridFixRowNo(metaFld);
				// This uses the same count from the bottom: -2 with 10 rows gives row 8.
				if (nRow < 0) {
					nRow = billForm.getGridRowCount(gridIndex) + nRow;
				}
			}
			fillData(gridIndex, nRow, nCol, metaFld, vUIValue, assignValueChanged, rValue);
		}
	}

	/**
	 * 填充表头关联子字段
	 *
	 * @param oItemFld
	 *            配置字段
	 * @param nID
	 *            表头字段值
	 * @throws Throwable
	 */
	private void pShowHeadItemFields(BillMetaField oItemFld, int nID) throws Throwable {
		// A field without item property fields skips the dictionary lookup.
		if (oItemFld.getItemPropFlds().Count() == 0) {
			return;
		}
		IDictionary oDic = billViewer.getDictionary(oItemFld);

		// Property fields are read only when the ID exists in the dictionary.
		if (oDic.existsItem(nID)) {
			for (BillMetaField oFld : oItemFld.getItemPropFlds().values()) {

				if (oFld.ControlType == EControlType.etCOMBOBOX) {
				}

				this.getBillDoc().GetFieldValueByObject(oFld);
			}
		}
	}

	/**
	 * 由用户传入的值设置表头字段值
	 *
	 * @param oFld
	 *            配置字段
	 * @param v
	 *            字段值
	 * @throws Throwable
	 */
	private void pShowHeadField(BillMetaField oFld, Object v, RefParameter assignValueChanged, RefParameter rValue)
			throws Throwable {
		// A null value is shown as an empty string.
		billForm.setValue(oFld.Key, v == null ? "" : v, assignValueChanged, rValue);
	}

	/**
	 * 检查控件值是否有效
	 *
	 * @param metaFld
	 *            字段
	 * @param vUIValue
	 *            字段值
	 * @return true为字段值有效
	 */
	public boolean checkCell(BillMetaField metaFld, Object vUIValue) throws Throwable {
		int gridIndex = getGridIndex(metaFld);
		int rowIndex = getRowIndex(metaFld);
		return this.checkCell(gridIndex, rowIndex, metaFld, vUIValue);
	}

	/**
	 * 检查控件值是否有效
	 *
	 * @param rowIndex
	 *            表格的行号
	 * @param metaFld
	 *            字段
	 * @param vUIValue
	 *            字段值
	 * @return true为字段值有效
	 */
	public boolean checkCell(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue) throws Throwable {
		return cellStatusManager.checkCellImmediately(gridIndex, rowIndex, metaFld, vUIValue);
	}

	private void pCommitCellData(int gridIndex, int rowIndex, BillMetaField metaFld, Object vUIValue, boolean bRunTrigger,
			boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		/* 检查值是否发生了变化 */
		boolean bSame = false;
		// When the stored value equals the new value, nothing is written and no change notice is
		// fired.
		bSame = CommonUtils.compare(mvOldValue, mvCurValue, false, false) == 0;
		if (bSame) {
			return;
		}
		this.pCommitCellData(gridIndex, rowIndex, metaFld, mvOldValue, vUIValue, bRunTrigger, bRowProcess, addNewForLastRow);
	}

	/**
	 * UI值和DataTable进行同步
	 *
	 * @param metaFld
	 *            配置字段
	 * @param rowIndex
	 *            表格的行号
	 * @throws Throwable
	 */
	public void commitCellData(BillMetaField metaFld, int rowIndex) throws Throwable {
		int gridIndex = metaFld.GridIndex;
		Object value = this.getCellData(gridIndex, rowIndex, metaFld);
		// The same value is passed as old and new, and this overload is called directly, so the
		// equality check is skipped and the commit always runs.
		this.pCommitCellData(gridIndex, rowIndex, metaFld, value, value, true, true, true);
	}

	/**
	 * UI值和DataTable进行同步
	 *
	 * @param metaFld
	 *            配置字段
	 * @param vUIValue
	 *            字段值
	 * @throws Throwable
	 */
	private void pCommitCellData(int gridIndex, int rowIndex, BillMetaField metaFld, Object vOldValue, Object vUIValue,
			boolean bRunTrigger, boolean bRowProcess, boolean addNewForLastRow) throws Throwable {
		// A trace node is pushed only in a debug thread under the new designer; the finally block
		// pops it under the same condition.
		if (DataConstant.isNewDesigner && DebugThreadManager.instance.isInDebugThread()) {
			DebugThread debugThread = DebugThreadManager.instance.getDebugThread();
			FieldValueChangeTracNode node = new FieldValueChangeTracNode(debugThread, metaFld, vOldValue, vUIValue,
					this.billViewer, new RuntimeException().getStackTrace());
			debugThread.pushTrace(node);
			node.checkBreakPoint();
		}
		try {
			this.pCommitCellData_(gridIndex, rowIndex, metaFld, vUIValue, bRunTrigger, bRowProcess, addNewForLastRow);
			// No change notice is fired while the bill is loading.
			if (!mbLoading) {
				// 通知触发器
				this.billViewer.fireUIValueChanged(metaFld.Key, rowIndex, vOldValue, vUIValue);
			}
		} finally {
			if (DataConstant.isNewDesigner && DebugThreadManager.instance.isInDebugThread()) {
				DebugThread debugThread = DebugThreadManager.instance.getDebugThread();
				debugThread.popTrace(null);
			}
		}
	}
}
