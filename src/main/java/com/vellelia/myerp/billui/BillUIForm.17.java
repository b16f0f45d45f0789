package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaAscends;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.expand.DimensionDataLoader;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.expand.KeyValueMap;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.expand.TableIndexBookmarks;
import java.util.ArrayList;
import java.util.LinkedList;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {

	protected BillViewer billViewer;

	/**
	 * 记录每一个网格的活动行
	 */
	private int[] activeRows;

	public GridAndRows getActiveGridAndRows() {
		return new GridAndRows(mlActiveGrid, activeRows);
	}

	/**
	 * 当前网格
	 */
	private int mlActiveGrid = 0;

	public void restoreActiveGridAndRows(GridAndRows oldGridAndRow) {
		if (oldGridAndRow == null) {
			return;
		}
		mlActiveGrid = oldGridAndRow.gridIndex;
		// A null argument is a no-op. The grid index is assigned before the length check, and the
		// saved array replaces the current one as is.
		if (activeRows.length != oldGridAndRow.rowIndexes.length) {
			throw new BKError("表格的个数据不一致,不应该出现的错误.");
		}
		activeRows = oldGridAndRow.rowIndexes;
	}

	private boolean willSetUIStatus = false;

	public boolean isWillSetUIStatus() {
		return willSetUIStatus;
	}

	public void setWillSetUIStatus() {
		this.willSetUIStatus = true;
	}

	public void doWillSetUIStatus() throws Throwable {
		if (isWillSetUIStatus()) {
			// The flag is cleared before the work runs. If setUIStatus throws, the pending request
			// is dropped rather than retried.
			willSetUIStatus = false;
			this.setUIStatus();
		}
	}

	private boolean willAddNewRow = false;

	public boolean isWillAddNewRow() {
		return willAddNewRow;
	}

	public void setWillAddNewRow() {
		this.willAddNewRow = true;
	}

	public void doWillAddNewRow() throws Throwable {
		if (isWillAddNewRow()) {
			// The flag is cleared first, so a failing ensureAddNewRow is not repeated by the next
			// call.
			willAddNewRow = false;
			this.ensureAddNewRow();
		}
	}

	protected BillForm billForm;

	private void pUpdateExpandGridLine(int nGrid, int lRow, BillMetaField oFld, Object vValue) throws Throwable {
		BKBookmark bkmk;
		billViewer.setActiveGrid(nGrid);
		bkmk = getRowBookMark(nGrid, lRow);
		BillDocument doc = getBillDoc();
		// A line without a bookmark gets a new detail record. The virtual rowset then points its
		// "fieldMatrixRow__" at the matrix row, which updateAllFixValueForExpandDataField reads
		// back later.
		if (bkmk == null) {
			bkmk = doc.addNewDtl(nGrid);
			setRowBookMark(nGrid, lRow, bkmk);
			// set row data ptr
			BKRowSet virturalRst = doc.getRst(doc.getMetaTable().getUIGrid(nGrid).ExpandTblIndex);
			virturalRst.bkUpdateObject("fieldMatrixRow__", billViewer.expandBill.getDataRow(nGrid));

		} else {
			// refresh()后从新new数据如果未指向新的Row会导致扩展字段链不通赋值异常
			// 添加单元格赋值单元格梢息
			showDtlLineByRow(nGrid, null, lRow);
			// The bookmark is read again because re-showing the line can replace it.
			bkmk = getRowBookMark(nGrid, lRow);
			doc.setBookmarkAndGridIndex(nGrid, bkmk);
		}
		doc.SetFieldValueByObject(oFld, vValue);

		// 表格各行同时赋值,开始.
		this.updateAllFixValueForExpandDataField(oFld, lRow);
	}

	/**
	 * 对于列和列_行、行格式表格，如果其他的行中存在于新赋值的字段相同的列，则默认的业务逻辑是同一列的数据是相同的。
	 * 参照销售订单子表一中表格与子表二中表格的变更储运分录。
	 */
	private void updateAllFixValueForExpandDataField(BillMetaField expandDataField, int rowIndex) throws Throwable {
		// 把变更的数据刷到其它行,列固定
		int gridIndex = expandDataField.GridIndex;
		BillMetaLinkedTable metaTable = this.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);

		getRowBookMark(gridIndex, rowIndex);
		BillDocument doc = getBillDoc();

		BKRowSet virturalRst = doc.getRst(metaGrid.ExpandTblIndex);
		Row row = (Row) virturalRst.bkGetObject("fieldMatrixRow__");
		// Expanded fields and fields stored in dimension or column-row tables map to exactly one
		// data row. Fields in other tables may be stored in several tables, so every bookmark
		// recorded for the row is updated instead.
		if (expandDataField.Expand || metaTable.isDimensionOrColumnRowTable(expandDataField.getDBLocation())) {
			// 只更新转换列,由于普通字段不跨行表存在,因此可以特殊处理,避免性能损耗.
			TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks) virturalRst
					.bkGetObject(expandDataField.getColIndexInExpandedGrid() + 1);
			// 只会更新一行,因此只会有一个位置的Bookmark
			if (tblIdxBkmks != null) {
				if (tblIdxBkmks.size() > 1) {
					throw new RuntimeException("有多个Bookmark,取不到唯一的Bookmark.");
				}
				int tableIndex = tblIdxBkmks.getTableIndex(0);
				BKRowSet dataRst = doc.getRst(tableIndex);
				dataRst.setBookMark(tblIdxBkmks.getBookmark(0));
				this.updateAllFixValueDataRst(gridIndex, rowIndex, expandDataField, dataRst, row, tableIndex);
			}
		} else {
			// 更新非转换列
			TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks) virturalRst
					.bkGetObject("fieldMatrixTableIndexBookmarks__");

			// A row with no recorded bookmarks gives a count of 0, so no table is updated.
			int count = tblIdxBkmks == null ? 0 : tblIdxBkmks.size();
			for (int i = 0; i < count; i++) {
				int tableIndex = tblIdxBkmks.getTableIndex(i);
				BKRowSet dataRst = doc.getRst(tableIndex);
				dataRst.setBookMark(tblIdxBkmks.getBookmark(i));
				this.updateAllFixValueDataRst(gridIndex, rowIndex, expandDataField, dataRst, row, tableIndex);
			}
		}

	}

	private void updateAllFixValueDataRst(int gridIndex, int rowIndex, BillMetaField expandDataField, BKRowSet dataRst,
			Row row, int tableIndex) throws Throwable, Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();

		FieldMatrix matrix = billViewer.expandBill.getMatrix(gridIndex);

		if (metaTable.isColumnRowTable(tableIndex)) {
			// columnIndex,rowIndex,fieldKey
			dataRst.bkUpdateInt("columnIndex", expandDataField.getColIndexInExpandedGrid() + 1);
			int rowIndexMatrix = rowIndex - 1;
			dataRst.bkUpdateInt("rowIndex", rowIndexMatrix);
			dataRst.bkUpdateString("fieldKey", expandDataField.getKey());
		} else if (metaTable.isDimensionTable(tableIndex)) {
			// 多维表
			metaTable.getTableName(tableIndex);
			// 多维表不支持行不等长的,设值时也只处理一行,因此行索引只需要减一即可.
			int rowIndexMatrix = rowIndex - 1;
			KeyValueMap fixValue = matrix.getFixValue(rowIndexMatrix, expandDataField);

			DimensionDataLoader loader = this.billViewer.expandBill.getDimensionDataLoader(tableIndex, this.billViewer);
			String[] keys = loader.getKeys();
			boolean[] isStringTypeKeys = loader.isStringTypeKeys();
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				Object value = fixValue.getValue(key);
				// Each dimension key is converted to a string or an int according to the loader
				// flag at the same position. The flag array must be at least as long as the key
				// array.
				value = isStringTypeKeys[i] ? VariantConvertor.toString(value) : VariantConvertor.toInt(value);
				dataRst.bkUpdateObject(key, value);
			}

		} else {
			int colCount = row.size();

			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				// Columns with fixed values are never copied into other tables' rows.
				FixValue fixValue = matrix.getCol(colIndex).fixValue;
				if (fixValue != null && fixValue.size() != 0) {
					// skip fix columns
					// 由于单元格中允许输入'@列名'来引用,这样就导致了不同表的同一列相互引用时右走弯路
					continue;
				}
				BillMetaField field = row.get(colIndex).getField();
				if (field != null) {
					// non sum formual field
					if (field.IsExpandSumField) {
						// skip
						continue;
					}

					if (field.getLinkDataFld() != null) {
						assert false;// 应该是走不到这儿的.
						field = field.getLinkDataFld();
					}
					// A column is written only when its field belongs to this table and the rowset
					// actually has that column. Other columns are left untouched.
					if (field.getDBLocation() == tableIndex) {
						// 否则一列在多个表中的处理有问题.
						if (!dataRst.existColumn(field.DBColumnName)) {
							continue;
						}
						Object value = this.getCellData(gridIndex, rowIndex, colIndex, field);
						dataRst.bkUpdateObject(field.DBColumnName, value);

						// 选择同一张商品时动态ItemId也会保持一致.
						if (field.FieldType == EBillFieldType.ebftDynamicItemID) {
							Object itemKey = billViewer.evaluate(field.getItemKey(), "");
							dataRst.bkUpdateObject(field.Key + "_ItemKey", itemKey);
						}
					} // ..if belong to same db table
				}
			}

			// 设置多数据源扩展字段，多个数据源对应到一列
			// 由于新增的扩展字段没有对应的源字段, 因此在数据源中找不到相应列,因此,在这儿临时增加缩展字段
			ArrayList<String> keys = this.billViewer.expandBill.getExpandSrcKeys(expandDataField, gridIndex, rowIndex);
			for (String key : keys) {
				dataRst.bkUpdateObject(key,
						this.billViewer.expandBill.getExpandSrcValue(expandDataField, gridIndex, rowIndex, key));
			}
		}
	}

	protected void unstallFocusTraversalPolicy() {
	}

	@Override
	public void preClose() {
		this.stopTimerTask();
		unstallFocusTraversalPolicy();

		// The form is flagged as deleted before endEdit runs.
		if (this.billForm != null) {
			this.billForm.setDeletedFlag(true);
			this.billForm.endEdit();
		}
	}

	public IExpEvaluate getExpEvaluate() {
		return this.getBillViewer().getUIExp();
	}

	@Override
	public void setShowFlag(boolean b) {
		this.billViewer.setMbShowed(b);
	}

	public BillMetaField getCellField(int gridIndex, int rowIndex, int columnIndex) {
		BKBookmark bkmk = getRowBookMark(gridIndex, rowIndex);
		BillMetaField oFld = null;
		// Fixed rows resolve the field cell by cell. All other rows resolve it by column.
		if (bkmk != null && bkmk.isFixRow()) {
			oFld = pGetGridCellField(gridIndex, rowIndex, columnIndex);
		} else {
			oFld = pGetGridField(gridIndex, columnIndex);
		}
		return oFld;
	}

	// 动态表格，没有记录则没有书签，会导致回车保存报错
	public BillMetaField getGridCellField(int gridIndex, int rowIndex, int columnIndex) {
		getRowBookMark(gridIndex, rowIndex);
		BillMetaField oFld = null;
		// This always resolves the field per cell, whatever the row's bookmark.
		oFld = pGetGridCellField(gridIndex, rowIndex, columnIndex);
		return oFld;
	}

	public boolean isCommitCltDblClick4Web(int gridIndex, int rowIndex, int columnIndex) throws Throwable {
		// 网格
		BillMetaField oFld = getCellField(gridIndex, rowIndex, columnIndex);
		if (oFld == null) {
			return false;
		}
		EBillFieldType eFldType = oFld.FieldType;
		// A field with a double-click script commits only on data rows.
		if (rowIndex >= this.billViewer.getFirstDataRow(gridIndex)) {
			// 选中的Field有Dclick
			if (!(StringUtil.isBlankOrNull(oFld.dblClick))) {
				return true;
			}
		}
		boolean isCellEnabled = true;
		// In web mode, a failure while reading the enabled state is logged and the cell is treated
		// as disabled. Elsewhere the exception propagates.
		if (App.isWebMid()) {
			try {
				isCellEnabled = this.getBillForm().getCellEnabled(gridIndex, rowIndex, columnIndex);
			} catch (Throwable e) {
				DebugUtil.error(e);
				isCellEnabled = false;
			}
		} else {
			isCellEnabled = this.getBillForm().getCellEnabled(gridIndex, rowIndex, columnIndex);
		}

		// Material extended-property cells at row 1 or below never commit a double click.
		if ((eFldType == EBillFieldType.ebftMtlExProp) && (rowIndex >= 1)) {
			return false;
		}
		if (!isCellEnabled) {
			BillMetaLinkedTable oTable = this.getMetaTable();
			BillMetaUIGrid oUIGrid = oTable.MetaGrids.Item(gridIndex);
			if (oUIGrid.EventDBlClick != null && oUIGrid.EventDBlClick.length() > 0) {
				// 网格有双击事件
				return true;
			}

			if (eFldType != EBillFieldType.ebftGTree) {
				if (rowIndex < 0) {
					return false;
				}
				BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
				// Row indexes past the end are clamped to the last row before the loaded check.
				if (rowIndex >= grid.getModel().getRowCount()) {
					rowIndex = grid.getModel().getRowCount() - 1;
				}
				if (!grid.getModel().getRowByIndex(rowIndex).isDataLoaded()) {
					return false;
				}
				BKBookmark rowBkmk = getRowBookMark(gridIndex, rowIndex);
				if (rowBkmk == null || rowBkmk.isSubTotal() || rowBkmk.isFixRow()) {
					return false;
				}
				if (oTable.TableType == EBillTableType.ebttDetail) {
					return false;
				}
				BillMetaField fld = this.billViewer.GetCurFld();
				// oFld becomes the current field while the check runs. The finally block restores
				// the previous field even when evaluation throws.
				try {
					this.billViewer.RestoreCurFld(oFld);
					if (!(StringUtil.isBlankOrNull(oFld.dblClick))) {
						return true;
					}
					// 判断是否需要提交网格的行数据
					if (!this.isCommitAscend(oFld)) {
						return false;
					}
					return true;
				} finally {
					this.billViewer.RestoreCurFld(fld);
				}

			}
		}
		return false;
	}

	public boolean isCommitCltDblClick(int gridIndex, int rowIndex, int columnIndex) throws Throwable {

		// 网格
		BillMetaField oFld = getCellField(gridIndex, rowIndex, columnIndex);
		if (oFld == null) {
			return false;
		}
		EBillFieldType eFldType = oFld.FieldType;
		if (rowIndex >= this.billViewer.getFirstDataRow()) {
			// 选中的Field有Dclick
			if (!(StringUtil.isBlankOrNull(oFld.dblClick))) {
				return true;
			}
		}

		if ((eFldType == EBillFieldType.ebftMtlExProp) && (rowIndex >= 1)) {
			return false;
		}
		if (!this.getBillForm().getCellEnabled(gridIndex, rowIndex, columnIndex)) {
			BillMetaLinkedTable oTable = this.getMetaTable();
			BillMetaUIGrid oUIGrid = oTable.MetaGrids.Item(gridIndex);
			if (oUIGrid.EventDBlClick != null && oUIGrid.EventDBlClick.length() > 0) {
				// 网格有双击事件
				return true;
			}
			if (eFldType != EBillFieldType.ebftGTree) {
				BKBookmark rowBkmk = getRowBookMark(gridIndex, rowIndex);
				if (rowBkmk == null || rowBkmk.isSubTotal() || rowBkmk.isFixRow()) {
					return false;
				}
				if (oTable.TableType == EBillTableType.ebttDetail) {
					return false;
				}
				// 判断是否需要提交网格的行数据
				if (isCommitAscend(oFld)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when there are no ascends, when the default ascend's EnableWhen evaluates
	 * false, or when the table is a detail table.
	 */
	private boolean isCommitAscend(BillMetaField oFld) throws Throwable {
		BillMetaAscends oAscends = this.getAscends(oFld);
		if ((oAscends == null) || (oAscends.Count() == 0)) {
			return false;
		}
		BillMetaAscend oAscend = oAscends.getDefault();
		if (oAscend != null) {
			if (!this.billViewer.getUIExp().evaluateBoolean(oAscend.EnableWhen,
					"计算" + oAscend.EnableWhen)) {
				return false;
			}
		}
		if (this.billViewer.getMetaTable().TableType == EBillTableType.ebttDetail) {
			return false;
		}
		return true;
	}

	public boolean hasDtlCltRClick(BillMetaField oFld) {
		if (oFld == null) {
			return false;
		}
		BillMetaAscends oAscends = this.getAscends(oFld);
		if (oAscends != null && oAscends.Count() != 0) {
			return true;
		}
		return false;
	}

	public BillMetaAscends getAscends(BillMetaField oFld) {
		BillMetaAscends oAscends = this.getBillViewer().getMetaTable().MetaAscends;
		if (oAscends == null) {
			return null;
		}

		// An expanded field that has a linked data field is looked up through the linked field.
		// oFld must not be null.
		if (oFld.Expand && oFld.getLinkDataFld() != null) {
			oAscends = oAscends.selectAscends(oFld.getLinkDataFld());
		} else {
			oAscends = oAscends.selectAscends(oFld);
		}
		return oAscends;

	}

	public void cltDblClick(int gridIndex, int rowIndex, int colIndex) {
		String name = GridRowColIndex.getGridKey(gridIndex, rowIndex, colIndex);
		if (!StringUtil.isBlankOrNull(name)) {
			pCltDblClick(name);
		}
	}

	public void dtlCltRClick(int gridIndex, int rowIndex, int colIndex, String ascendName) throws Throwable {
		billViewer.setActiveGridRow(gridIndex, rowIndex);
		BillUIForm oUIForm = billViewer.getBillUIForm();
		BillMetaField oFld = oUIForm.getCellField(gridIndex, rowIndex, colIndex);
		if (oFld != null) {
			if (oFld.FieldType == EBillFieldType.ebftSelect) {
				// If ascendName is not a number, the option falls back to 4. selectAll ignores 4,
				// so no value changes.
				int selectOpt = 4;
				try {
					selectOpt = Integer.parseInt(ascendName);
				} catch (Throwable e) {
					selectOpt = 4;
					DebugUtil.error(e);
				}
				selectAll(oFld, selectOpt);
			} else {
				pDoCltRClick(oFld, ascendName);
			}
		}
	}

	/**
	 * Option 1 sets every enabled data row to 1, option 2 toggles between 0 and 1, and option 3
	 * sets it to 0. Fixed and subtotal rows are skipped.
	 */
	public void selectAll(BillMetaField metaField, int selectOpt) {

		BKBookmark bkmk = null;
		int oldActiveRow = billViewer.getActiveRow();
		int columnIndex = this.pGetGridCol(metaField);
		// The upper bound is inclusive. Rows without a bookmark are still processed.
		for (int i = billViewer.getFirstDataRow(); i <= billViewer.getActiveGridRows(); i++) {
			billViewer.setActiveRow(i);
			bkmk = billViewer.getBookMark(billViewer.getActiveGrid(), i);
			if (bkmk == null || (!(bkmk.isFixRow()) && !(bkmk.isSubTotal()))) {
				if (billForm.getCellEnable(mlActiveGrid, i, columnIndex)) {
					try {
						int value;
						switch (selectOpt) {
						case 1:// select
							billViewer.setValue(metaField.Key, true, false, Integer.valueOf(1));
							break;
						case 2:// revert
							value = VarUtil.toInt(billViewer.getValue(metaField));
							billViewer.setValue(metaField.Key, true, false, Integer.valueOf(value == 1 ? 0 : 1));
							break;
						case 3:// cancel
							billViewer.setValue(metaField.Key, true, false, Integer.valueOf(0));
							break;
						default:
							break;
						}
					} catch (Throwable e) {
						// A failure on one row is logged and the loop moves on to the next row.
						DebugUtil.error(e);
					}

				}
			}
		}
		// The row that was active before the loop is restored after it ends.
		billViewer.setActiveRow(oldActiveRow);
		billViewer.getBillForm().repaint();
	}

	private void pDoCltRClick(BillMetaField oFld, String ascendName) throws Throwable {

		BillMetaAscends oAscends = getAscends(oFld);

		if (oAscends != null) {
			if (oAscends.Count() == 0) {
				return;
			}
			// An unknown ascend name does nothing.
			BillMetaAscend oAscend = oAscends.Item(ascendName);
			if (oAscend == null) {
				return;
			}
			// Triggers are separated by semicolons and evaluated in order, with oFld as the
			// current field.
			String[] asTrigger = BillHelper.SplitSemicolonParse(oAscend.Trigger);
			BillMetaField oldField = getBillViewer().SetCurFld(oFld);
			for (int l = 0; l < asTrigger.length; l++) {
				getBillViewer().getUIExp().evaluate(asTrigger[l], "计算" + asTrigger[l]);
			}
			getBillViewer().RestoreCurFld(oldField);
		}
	}

	public int getSelectedDtl(LinkedList<BKBookmark> aDtlBkmk, int gridIndex, String formula, boolean selectAll,
			ArrayList<Integer> arrRow, int tableIndex) throws Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();

		ArrayList<Integer> arrGrid = new ArrayList<Integer>();
		// A table index other than -1 takes precedence over gridIndex. A gridIndex of -1 selects
		// every grid.
		if (tableIndex != -1) {
			metaTable.GetGridIndexArrayByTableIndex(tableIndex, arrGrid);
		} else {
			if (gridIndex == -1) {
				for (int i = 0; i < metaTable.GetGridCount(); i++) {
					arrGrid.add(i);
				}
			} else {
				if (gridIndex >= metaTable.GetGridCount()) {
					// An out-of-range grid returns 0 without adding any bookmark.
					return 0;
				}
				arrGrid.add(gridIndex);
			}
		}
		return pGetSelectedDtl(aDtlBkmk, arrGrid, formula, selectAll, arrRow);
	}

}
