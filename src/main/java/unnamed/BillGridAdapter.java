/*
 * Exposes one grid of a bill viewer through the IGrid interface, addressed by a fixed grid index.
 * Most methods resolve a field key to its meta field, turn it into a column of the expanded grid,
 * and delegate to the viewer's form, UI form or grid object. Row operations such as adding,
 * selecting, refreshing and bookmarking go through the same viewer, so they share its active-grid
 * and active-row state. Checked exceptions from the viewer are rethrown unchanged rather than
 * wrapped.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.dev.ui.DicCache;
import com.vellelia.myerp.dev.ui.IGrid;
import com.vellelia.myerp.dev.ui.Viewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.Font;

public final class BillGridAdapter implements IGrid {
	private final BillViewer billViewer;
	private final int gridIndex;
	
	/**
	 * The grid's data is loaded here, so later reads work on a populated grid; a load failure
	 * aborts construction.
	 */
	public BillGridAdapter(BillViewer billViewer, int gridIndex) {
		this.billViewer = billViewer;
		this.gridIndex = gridIndex;

		// 确保表格数据已被装载。
		try {
			billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	public final int getActiveRow() {
		return this.billViewer.getBillUIForm().getCurrentRow(this.gridIndex);
	}

	/**
	 * Keys whose field belongs to another grid are rejected, because the column index alone would
	 * read a cell from this grid instead.
	 */
	public final Object getValue(String key, int row) {
		BillMetaField field = this.billViewer.getMetaTable().MetaFields.ItemNotNull(key);
		if(this.gridIndex != field.GridIndex) {
			throw new RuntimeException(key + "字段不是表格" + this.gridIndex + "中的字段.");
		}
		int columnIndex = field.getColIndexInExpandedGrid();
		return Viewer.readCellValue(this.billViewer, this.gridIndex, row, columnIndex);
	}

	/**
	 * Unlike getValue, the target grid comes from the field itself, not from this adapter's index.
	 * Only non-grid fields, which have a negative GridIndex, are rejected.
	 */
	public final void setCellFont(String key, int row, Font font) {
		BillMetaField field = this.billViewer.getMetaTable().MetaFields.ItemNotNull(key);
		int gridIndex = field.GridIndex;
		if(gridIndex < 0) {
			throw new RuntimeException(key+"字段 不是表格列字段");
		}
		this.billViewer.BFUI()
			.getGrid(gridIndex)
			.setCellFont(row, field.getColIndexInExpandedGrid(), font);
	}
	
	public final Font getCellFont(String key, int row) {
		BillMetaField field = this.billViewer.getMetaTable().MetaFields.ItemNotNull(key);
		int gridIndex = field.GridIndex;
		if(gridIndex < 0) {
			throw new RuntimeException(key+"字段 不是表格列字段");
		}
		return this.billViewer.BFUI()
			.getGrid(gridIndex)
			.getCellFont(row, field.getColIndexInExpandedGrid());
	}

	public final boolean isEnable() {
		return this.billViewer.getBillForm().getGrid(this.gridIndex).isEnabled();
	}

	/**
	 * The form stores a lock flag, so enabling is expressed as unlocking: setEnable(true) passes
	 * lock=false.
	 */
	public final void setEnable(boolean enable) {
		this.billViewer.getBillForm().setGridLock(this.gridIndex, !enable);		
	}

	public final void setVisible(boolean visible) {
		this.billViewer.getBillForm().setGridVisible(this.gridIndex, visible);
	}
	
	@Override
	public final void forceShowRow(int row) {
		// The row must already be bound to a bookmark. Its loaded flag is cleared before the
		// viewer reshows it from that bookmark.
		try {
			BKBookmark mark = this.billViewer.getBookMark(this.gridIndex, row);
			if(null == mark) {
				throw new RuntimeException("行对象没有和BKBookmark绑定");
			}
			this.billViewer.getBillForm().getGrid(this.gridIndex).setDataLoaded(row, false);
			this.billViewer.setRowNoShownEtc(this.gridIndex, row, mark);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Children are removed first. The row is then collapsed only if it is still expanded.
	 */
	public final void deleteChildrenRow(int selectRow) {
		BillFormGrid2 grid = this.billViewer.getBillForm().getGrid(this.gridIndex);
		grid.removeAllChildrenRow(selectRow, false);
		if(grid.isRowExpand(selectRow)) {
			grid.collapseRow(selectRow);
		}
	}
	
	public final void expandRow(int row) {
		BillFormGrid2 grid = this.billViewer.getBillForm().getGrid(this.gridIndex);
		grid.expandRow(row);
	}

	/**
	 * The grid stores the inverse flag, "undefined tree", so this getter and its setter both
	 * negate it.
	 */
	public final boolean isRowDefineSubTree(int row) {
		BillFormGrid2 grid = this.billViewer.getBillForm().getGrid(this.gridIndex);
		return !grid.isUndefinedTree(row);
	}

	public final void setRowDefineSubTree(int row, boolean defineSubTree) {
		BillFormGrid2 grd = this.billViewer.getBillForm().getGrid(this.gridIndex);
		grd.setUndefinedTree(row, !defineSubTree);
	}
	
	public final void setRowBookmark(int row, BKBookmark bookMark) {
		this.billViewer.getBillUIForm().setRowBookMark(this.gridIndex, row, bookMark);
	}

	@Override
	public final int getSelectedRowIndex() {
		BillFormGrid2 grid = this.billViewer.getBillForm().getGrid(this.gridIndex);
		return grid.getSelectedRow();
	}

	public final void selectRow(int selectRow) {
		BillFormGrid2 grid = this.billViewer.getBillForm().getGrid(this.gridIndex);
		grid.setSelectedRow(selectRow);
		grid.ensureVisibleRow(selectRow);
	}

	public final int getRowCount() {
		return this.billViewer.getBillForm().getGridRowCount(this.gridIndex);
	}

	public final int getFirstDataRow() {
		return this.billViewer.getFirstDataRow(this.gridIndex);
	}

	public final int getLastDataRow() {
		return this.billViewer.getLastDataRow(this.gridIndex);
	}

	/**
	 * A blank row can exist only when the form is editable and adding rows to this grid is
	 * allowed. In that case the last row counts as blank if no bookmark is bound to it. With 5
	 * rows and row 4 unbound, this returns true and getBlankRow returns 4.
	 */
	public final boolean hasBlankRow() {
		if(!this.billViewer.getBillUIForm().isReadOnly() 
		&& !this.billViewer.getGridBehavior().getDenyGridAddnew(this.gridIndex)) {
			// 最后一行没有绑定书签即为空白行
			int rn = this.getRowCount();
			int lstRow = rn - 1;
			BKBookmark last = this.billViewer.getBookMark(this.gridIndex, lstRow);
			if(null == last) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same test as hasBlankRow, but returns the blank row's index, or -1 when there is
	 * none.
	 */
	public final int getBlankRow() {
		if(!this.billViewer.getBillUIForm().isReadOnly() 
		&& !this.billViewer.getGridBehavior().getDenyGridAddnew(this.gridIndex)) {
			// 最后一行没有绑定书签即为空白行
			int rn = this.getRowCount();
			int lstRow = rn - 1;
			BKBookmark last = this.billViewer.getBookMark(this.gridIndex, lstRow);
			if(null == last) {
				return lstRow;
			}
		}
		return -1;
	}

	public final void setAllowBlankRow(boolean allowBlankRow) {
		this.billViewer.getGridBehavior().setDenyGridAddnew(this.gridIndex, !allowBlankRow);
	}

	public final void setRowVisible(int row, boolean visible) {
		this.billViewer.getBillForm().setRowVisible(this.gridIndex, row, visible, true);
	}

	/**
	 * The given value becomes this grid's active row before the viewer adds a row. The grid is
	 * repainted afterwards, and the index the viewer reports is returned.
	 */
	public final int addNewRow(int gridRowCount) {
		try {
			this.billViewer.setActiveGridRow(this.gridIndex, gridRowCount);
			int newRow = this.billViewer.addNewRow();
			this.billViewer.getBillForm().repaintGrid(this.gridIndex);
			return newRow;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public final String getCellErrorInfo(String cellKey, int row) {
		BillMetaField field = this.billViewer.getMetaTable().MetaFields.ItemNotNull(cellKey);
		int colIndex = field.getColIndexInExpandedGrid();
		// 滚动到出错处
		this.billViewer.getBillUIForm().getCellStatusManager().removeCachedCell(row, field);
		// The cell's cached status has just been removed, and the error text is then read from the
		// form for the field's expanded-grid column.
		String ret = BillFormHelp.getCtlDtlError(this.billViewer.getBillForm(), this.gridIndex, row, colIndex);
		return ret;
	}

	public final void setCellErrorInfo(String cellKey, int row, String errInfo) {
		BillMetaField field = this.billViewer.getMetaTable().MetaFields.ItemNotNull(cellKey);
		int colIndex = field.getColIndexInExpandedGrid();
		BillFormHelp.SetCtlDtlError(this.billViewer.getBillForm(), this.gridIndex, row, colIndex, errInfo, field.CheckRuleType);
	}
	
	public final BKRowSet getGridRowSet() {
		return this.billViewer.BFUI().getGrid(this.gridIndex).getGridRowSet();
	}
	
	/**
	 * gridRefresh takes no grid index, so this grid is made the viewer's active grid for the
	 * refresh, and the previous active grid is restored at the end. After the refresh, which uses
	 * relative widths, a row is added with index -1 and the current active row is announced
	 * through fireActiveRowChanged.
	 */
	public final void refresh(boolean reloadData) {
		try {
			// 保存原来的grid
			int oldAciveGrid = this.billViewer.getActiveGrid();
			this.billViewer.setActiveGrid(this.gridIndex);

			boolean rltWidth = true;
			this.billViewer.getBillUIForm().gridRefresh(rltWidth, reloadData);
			this.billViewer.getBillUIForm().addNewRow(this.gridIndex, -1);
			int activeRow = this.getActiveRow();
			this.billViewer.fireActiveRowChanged(this.gridIndex, activeRow);

			// 恢复原来的grid
			this.billViewer.setActiveGrid(oldAciveGrid);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Turns one cell into a plain text editor. The cell gets a new edit unit type. A deep clone of
	 * the field, retyped as varchar of length 100 with an edit cell type, is attached as the
	 * cell's extended data, so the shared meta field itself is not altered. Left alignment is set
	 * on the unit type after it is assigned, then the UI is repainted.
	 */
	public final void setEditCellType(String key, int row) {
		BillMetaField fld = this.billViewer.getMetaTable().MetaFields.ItemNotNull(key);
		int columnIndex = fld.getColIndexInExpandedGrid();

		EControlType controlType = EControlType.parse(EGridColType.eGCT_EDIT);
		IUnitType ret = UnitFactory.getInstance().newUnitType2(controlType, true, false);
		this.billViewer.BFUI().setCellType(this.gridIndex, row, columnIndex, ret);
		
		// 以文本编辑字段作为该单元格的扩展数据
		BillMetaField newFld = (BillMetaField) fld.deepClone();
		newFld.FieldType = EBillFieldType.ebftVarchar;
		newFld.CharLen = 100;
		BillMetaUIGridCell uiCtl = (BillMetaUIGridCell) newFld.ControlObj;
		uiCtl.CellType = EGridColType.eGCT_EDIT;

		this.billViewer.BFUI().getGrid(this.gridIndex).setExtendedData(newFld, row, columnIndex);
		ret.setEnumHorizontalAlignment(EnumAlignment.eaLEFTORTOP);
		this.billViewer.BFUI().repaint();
	}

	/**
	 * Wraps the dictionary that the UI form resolves for this field and row; every call builds a
	 * new DicCache.
	 */
	public DicCache getDicCache(String cellKey, int row) {
		try {
			BillMetaField field = this.billViewer.getMetaTable().MetaFields.ItemNotNull(cellKey);
			IDictionary dic = this.billViewer.getBillUIForm().getUIDictionary(field, row);
			DicCache cache = new DicCache(dic);
			return cache;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// 原样抛出受检异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked Throwable escape without a throws clause. The
		// declared RuntimeException return type lets callers write "throw rethrow(e)" so the
		// compiler treats the branch as ending.
		throw (T) thrown;
	}

}
