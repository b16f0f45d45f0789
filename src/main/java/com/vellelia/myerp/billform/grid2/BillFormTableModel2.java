/*
 * Keeps a bill-form grid as one object that serves as Swing TableModel and TableColumnModel and as
 * the row-layout and record-cache context. Rows and columns sit in ordered lists, and each carries
 * pixel bounds laid end to end, so inserts, removals, resizes and visibility changes shift the
 * bounds of the entries after them. Cells are built per row on first access. Each value is written
 * through the cell's own unit type or its column's, with a shared cell listener bound to the
 * cell's coordinates before the type is called. Changes reach registered data listeners and a
 * single web-grid listener, and most structural edits set the modified flag and invalidate link
 * lines. Tree grids keep rows flattened in order with a level per row, merges store head spans and
 * head offsets in cells, sorting keeps the pre-sort order in a second list, and rows can be loaded
 * back from a disk record cache when accessed.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.billform.grid2.layout.IColumnLayoutContext;
import com.vellelia.myerp.billform.grid2.layout.IModelLayoutContext;
import com.vellelia.myerp.billform.grid2.layout.IRowLayout;
import com.vellelia.myerp.billform.grid2.layout.IRowLayoutContext;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;
import com.vellelia.myerp.billform.intf.IGridCellListener;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.FieldKeyUtil;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.dev.base.IChartDataCube;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.xcache.ICacheable;
import com.vellelia.myerp.xcache.ICacheableRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import unnamed.DiskRecordCache;
import unnamed.CellChangeListener;
import unnamed.IconInfo;
import unnamed.GridCellListenerAdapter;
import unnamed.RowCellComparator;
import unnamed.RowComparator;
import unnamed.GridCursor;
import unnamed.SegmentAllocator;
import unnamed.CellSpan3;
import unnamed.CacheUtil;

public class BillFormTableModel2 implements IModelLayoutContext, ICacheable, TableColumnModel, TableModel {
	private boolean autoRefresh = false;
	/**
	 * Rows in display order. While the grid is sorted, originalRows holds the same row objects in
	 * their pre-sort order. Methods that add or remove rows mirror the change there, so both lists
	 * keep the same size.
	 */
	public ArrayList rows = new ArrayList();
	private ArrayList columns = new ArrayList();
	public int DEFAULT_ROW_HEIGHT = 20;
	public int DEFAULT_COLUMN_WIDTH = 75;
	private BillFormUnitListener billFormListener;
	private IGridCellListener editingCellListener;
	private IGridCellListener normalCellListener;
	private boolean designer = false;
	private IInternalGridListener internalGridListener = null;
	private ArrayList dataListeners = new ArrayList();
	private IWebGridChangedListener webGridChangedListener = null;
	/**
	 * Model index of the tree column, or -1 when the grid is not a tree; isTreeGrid and the max
	 * freeze counts test this value.
	 */
	private int treeColumn = -1;
	private boolean treeHasCheck = false;
	private boolean enabled = true;
	private boolean editable = true;
	/**
	 * Model indexes of rows that are invisible or have no real height, maintained by
	 * refreshHiddenRows and updateHiddenRow.
	 */
	private HashSet hiddenRows = new HashSet();
	/**
	 * Shared defaults: a label column of varchar type, and one of unknown control and field type.
	 * insertColumn lower-cases the key of whatever info it receives, these included.
	 */
	public static final BillFormColInfo DEFAULT_LABEL_COL_INFO = new BillFormColInfo("", "", EControlType.etLABEL,
			EBillFieldType.ebftVarchar, null);
	public static final BillFormColInfo DEFAULT_ANY_COL_INFO = new BillFormColInfo("", "", EControlType.etUNKNOWN,
			EBillFieldType.ebftUnknown, null);
	/**
	 * Column description that insertColumn uses when given null; the constructors fall back to
	 * DEFAULT_LABEL_COL_INFO.
	 */
	private BillFormColInfo defaultColInfo = null;
	/**
	 * Gates only the ROW_LAYOUT notification at the end of insertColumn; removeColumn notifies the
	 * layout regardless.
	 */
	private boolean fireColumnChange = true;
	/**
	 * Main column lookup by lower-cased key; entries are added by insertColumn and
	 * modifyColumnKeyByIndex and removed by removeColumn.
	 */
	private TreeMap columnsByKey = new TreeMap();
	/**
	 * Keys that individual rows assign to a column through addOtherColumnKey; a later row using
	 * the same key replaces the column mapped to it.
	 */
	private TreeMap otherColumnsByKey = new TreeMap();
	/**
	 * Fixed counts mark header bands and freeze counts are kept separately; the effective top and
	 * left band is the larger of the two, except in tree grids.
	 */
	private int fixedRowCount = 0;
	private int fixedColumnCount = 0;
	private int freezeTopRowCount = 0;
	private int freezeLeftColumnCount = 0;
	private int freezeBottomRowCount = 0;
	private boolean bottomFollow = false;
	private static boolean globalFlag = false;
	private int backupSortColumn = -1;
	private boolean backupSortDesc = false;
	private ListSelectionModel selectionModel = null;
	private ArrayList embeddables = new ArrayList();
	private IGridEmbeddable selectedEmbeddable = null;
	/**
	 * Page size, orientation and margins are only stored and returned by this class.
	 */
	private Dimension pageSize = new Dimension(2100, 2970);
	private int pageOrientation = 0;
	private Insets pageMargin = new Insets(100, 100, 100, 100);
	/**
	 * Cleared whenever rows, levels or columns change structure, so a caller checking
	 * isLinkLineValid knows the tree link lines must be rebuilt.
	 */
	private boolean linkLineValid = false;
	private boolean modified = false;
	/**
	 * Optional layout strategy. When null, column hit testing falls back to a binary search over
	 * model column bounds, and horizontal scrolling is reported as enabled.
	 */
	public IRowLayout ROW_LAYOUT = null;
	/**
	 * When set, merged blocks are adjusted before a row or column is removed.
	 */
	private boolean spreadMode = false;
	private int memoryRowCount = 0;
	private boolean useCache = false;
	private DiskRecordCache cache = null;
	/**
	 * Count of rows currently held in memory, passed to the disk cache by fireCacheIfNeeded.
	 */
	private int inMemoryRecordCount = 0;
	/**
	 * Label type created on first request and flagged as shared, handed out by getEmptyLabelType
	 * and released in clearRef.
	 */
	private IUnitType emptyLabelType = null;
	/**
	 * Types registered through putRecyledType; each is flagged as shared and released in clearRef.
	 */
	private TreeMap recycledTypes = new TreeMap();
	private TreeMap types = new TreeMap();
	private boolean reverseShiftSelect = true;
	/**
	 * -1 means no single-column sort. Setting a negative value through setSortColumnIndex also
	 * drops originalRows.
	 */
	private int sortColumnIndex = -1;
	private boolean desc = false;
	private ArrayList originalRows = null;
	private Object extendData = null;

	public boolean is4Designer() {
		return this.designer;
	}

	/**
	 * Sets only the default column info; the bill form listener and both cell listeners stay null.
	 */
	public BillFormTableModel2(BillFormColInfo colInfo) {
		if (colInfo != null) {
			this.defaultColInfo = colInfo;
		} else {
			this.defaultColInfo = DEFAULT_LABEL_COL_INFO;
		}

	}

	public BillFormTableModel2(BillFormUnitListener listener, BillFormColInfo colInfo) {
		this(listener, colInfo, false);
	}

	/**
	 * In designer mode, edits go to a CellChangeListener wrapping the bill form listener.
	 * Otherwise editing uses the same kind of adapter bound to this model as normal value writes.
	 * A null colInfo falls back to the plain label description.
	 */
	public BillFormTableModel2(BillFormUnitListener listener, BillFormColInfo colInfo, boolean designer) {
		this.billFormListener = listener;
		this.designer = designer;
		if (this.designer) {
			this.editingCellListener = new CellChangeListener(this.billFormListener);
		} else {
			this.editingCellListener = new GridCellListenerAdapter(this, this);
		}

		this.normalCellListener = new GridCellListenerAdapter(this, this);
		if (colInfo != null) {
			this.defaultColInfo = colInfo;
		} else {
			this.defaultColInfo = DEFAULT_LABEL_COL_INFO;
		}

	}

	/**
	 * Unlike getRowByIndexForData, this does not load a cached row from disk first.
	 */
	public BillFormRow2 getRow(int rowIndex) {
		return (BillFormRow2)this.rows.get(rowIndex);
	}

	public ArrayList getRows() {
		return this.rows;
	}

	public void setRows(ArrayList rows) {
		this.rows = rows;
	}

	public void setDefaultRowHeight(int height) {
		this.DEFAULT_ROW_HEIGHT = height;
	}

	public int getDefaultRowHeight() {
		return this.DEFAULT_ROW_HEIGHT;
	}

	public BillFormUnitListener getBillFormListener() {
		return this.billFormListener;
	}

	public void setBillFormListener(BillFormUnitListener listener) {
		this.billFormListener = listener;
	}

	/**
	 * This method and getExpEvaluate return null when no bill form listener is set.
	 */
	public JComponent getParentBillForm() {
		return this.billFormListener != null ? this.billFormListener.getParentWnd() : null;
	}

	public IExpEvaluate getExpEvaluate() {
		return this.billFormListener != null ? this.billFormListener.getExpEvaluate() : null;
	}

	public void setInternalGridListener(IInternalGridListener listener) {
		this.internalGridListener = listener;
	}

	public void addDataListener(IGridDataListener listener) {
		this.dataListeners.add(listener);
	}

	public boolean containsDataListener(IGridDataListener listener) {
		return this.dataListeners.contains(listener);
	}

	public boolean removeDataListener(IGridDataListener listener) {
		return this.dataListeners.remove(listener);
	}

	public List getDataListeners() {
		return this.dataListeners;
	}

	public IWebGridChangedListener getWebGridChangedListener() {
		return this.webGridChangedListener;
	}

	public void setWebGridChangedListener(IWebGridChangedListener listener) {
		this.webGridChangedListener = listener;
	}

	/**
	 * Notifies only the web listener; dispatchDataChanged also notifies the registered data
	 * listeners before it.
	 */
	public void fireDataChanged(int rowIndex, int columnIndex) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireCellDataChanged(rowIndex, columnIndex);
		}

	}

	public void fireCellAllDataChanged() {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireCellAllDataChanged();
		}

	}

	public void fireColumnEnableChanged(int columnIndex) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireColumnEnableChanged(columnIndex);
		}

	}

	public void fireColumnStyleChanged(int columnIndex) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireColumnStyleChanged(columnIndex);
		}

	}

	public void fireColumnVisibleChanged(int columnIndex) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireColumnVisibleChanged(columnIndex);
		}

	}

	public void fireRowVisibleChanged(int rowIndex) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireRowVisibleChanged(rowIndex);
		}

	}

	public void fireRowAddedChanged(int rowIndex) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireRowAddedChanged(rowIndex);
		}

	}

	public void fireRowRemovedChanged(int rowIndex) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireRowRemovedChanged(rowIndex);
		}

	}

	public void fireCurPageChanged(int page) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireCurPageChanged(page);
		}

	}

	public void fireCellCheckedChanged(int rowIndex, boolean checked) {
		if (this.webGridChangedListener != null) {
			this.webGridChangedListener.fireCellCheckedChanged(rowIndex, checked);
		}

	}

	/**
	 * Data listeners are notified in registration order, then the web listener. The list is walked
	 * with a fail-fast ArrayList iterator, so a listener adding or removing listeners during the
	 * call breaks the loop.
	 */
	public void dispatchDataChanged(int rowIndex, int columnIndex) {
		Iterator iterator = this.dataListeners.iterator();

		while(iterator.hasNext()) {
			IGridDataListener listener = (IGridDataListener)iterator.next();
			listener.fireCellDataChanged(rowIndex, columnIndex);
		}

		this.fireDataChanged(rowIndex, columnIndex);
	}

	/**
	 * Swing model and column-model listeners are not stored; changes are announced through the
	 * data listeners and the web listener instead.
	 */
	public void addTableModelListener(TableModelListener listener) {
	}

	public void removeTableModelListener(TableModelListener listener) {
	}

	/**
	 * Returns null for every column; values are typed by each cell's unit type rather than by
	 * column class.
	 */
	public Class getColumnClass(int columnIndex) {
		return null;
	}

	public int getColumnCount() {
		return this.columns.size();
	}

	/**
	 * A column counts only when it is visible and wider than zero pixels.
	 */
	public int getVisibleColumnCount() {
		int count = 0;

		for(int i = 0; i < this.columns.size(); ++i) {
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(i);
			if (column.isVisible() && column.getWidth() > 0) {
				++count;
			}
		}

		return count;
	}

	public String getColumnName(int columnIndex) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		return column.header;
	}

	public void setTreeColumn(int columnIndex) {
		this.treeColumn = columnIndex;
	}

	public void setTreeHasCheck(boolean hasCheck) {
		this.treeHasCheck = hasCheck;
	}

	public int getTreeColumn() {
		return this.treeColumn;
	}

	public boolean isTreeColumnHasCheck() {
		return this.treeHasCheck;
	}

	public boolean isTreeColumn(int columnIndex) {
		return columnIndex == this.treeColumn;
	}

	public boolean isTreeGrid() {
		return this.getTreeColumn() != -1;
	}

	/**
	 * Reads through getRowByIndexForData, so a cached row is loaded first. When the value is empty
	 * for the cell's effective type and the cell is a non-head part of a merge, its merge flags
	 * hold the offset back to the head, and the read repeats there. A cell at (5,3) with flags
	 * (1,2) returns the value of (4,1). A row whose cells are not yet created yields null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = null;
		BillFormRow2 row = this.getRowByIndexForData(rowIndex);
		if (row != null && row.isCellsCreated()) {
			BillFormCell2 cell = row.getCell(columnIndex);
			IUnitData unitData = cell.getUnitData();
			value = unitData == null ? null : unitData.getData();
			IUnitType type = this.getCellUnitType(rowIndex, columnIndex);
			if (type == null || type.isEmptyData(value)) {
				BillFormMergeInfo mergeInfo = cell.getMergeInfo();
				if (mergeInfo != null && !mergeInfo.isMergedHead()) {
					return this.getValueAt(rowIndex - mergeInfo.getMergedRowFlag(), columnIndex - mergeInfo.getMergedColumnFlag());
				}
			}
		}

		return value;
	}

	/**
	 * Same merge fallback as getValueAt, but reads the unit data's custom value.
	 */
	public Object getCustomValueAt(int rowIndex, int columnIndex) {
		Object value = null;
		BillFormRow2 row = this.getRowByIndexForData(rowIndex);
		if (row != null && row.isCellsCreated()) {
			BillFormCell2 cell = row.getCell(columnIndex);
			IUnitData unitData = cell.getUnitData();
			value = unitData == null ? null : unitData.getCustomData();
			IUnitType type = this.getCellUnitType(rowIndex, columnIndex);
			if (type == null || type.isEmptyData(value)) {
				BillFormMergeInfo mergeInfo = cell.getMergeInfo();
				if (mergeInfo != null && !mergeInfo.isMergedHead()) {
					return this.getCustomValueAt(rowIndex - mergeInfo.getMergedRowFlag(), columnIndex - mergeInfo.getMergedColumnFlag());
				}
			}
		}

		return value;
	}

	/**
	 * A cached row is loaded from disk before its cells are built. Then one cell per column is
	 * appended, each starting with its column's unit type, so the cell list matches the column
	 * list in length and order.
	 */
	public void ensureRowCells(int rowIndex, BillFormRow2 row) {
		if (row != null && !row.isCellsCreated()) {
			if (row.isCached()) {
				this.fireCacheEvent(rowIndex, rowIndex);
			}

			row.ensureCells();
			int columnCount = this.columns.size();

			for(int i = 0; i < columnCount; ++i) {
				row.addCell(createCellFor((BillFormColumn2)this.columns.get(i)));
			}
		}

	}

	public void ensureRowCells(int rowIndex) {
		this.ensureRowCells(rowIndex, (BillFormRow2)this.rows.get(rowIndex));
	}

	// Splits each caption by lines and tabs and spreads the parts over the following cells.
	public void resetData() throws Throwable {
		for(int rowIndex = 0; rowIndex < this.rows.size(); ++rowIndex) {
			BillFormRow2 row = this.getRowByIndexForData(rowIndex);
			this.ensureRowCells(rowIndex, row);

			for(int columnIndex = 0; columnIndex < row.getCells().size(); ++columnIndex) {
				BillFormCell2 cell = row.getCell(columnIndex);
				IUnitData unitData = cell.getUnitData();
				String caption = unitData == null ? "" : unitData.getCaption();
				DebugUtil.asert(columnIndex == 17 && rowIndex == 12);
				if (caption != null) {
					// Lines are split on a real newline or on a backslash followed by n; parts are
					// split on a tab or a backslash followed by t. For a caption a TAB b NEWLINE c
					// at (2,1), a goes to (2,1), b to (2,2) and c to (3,1).
					String[] lines = caption.split("\n|\\\\n");
					int targetRow = rowIndex;
					int lineCount = lines.length;

					for(int i = 0; i < lineCount; ++i) {
						String line = lines[i];
						String[] parts = line.split("\t|\\\\t");
						int targetColumn = columnIndex;
						int partCount = parts.length;

						for(int j = 0; j < partCount; ++j) {
							String part = parts[j];
							// Blank parts are skipped without moving to the next column. A target
							// past the last row, or beyond that row's cells, is not written but
							// still advances the counters.
							if (!StringUtil.isBlankOrNull(part)) {
								if (this.rows.size() > targetRow && this.getRowByIndexForData(targetRow).getCells().size() > targetColumn) {
									this.setValueAt(part, targetRow, targetColumn);
								}

								++targetColumn;
							}
						}

						++targetRow;
					}
				}
			}
		}

	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return this.editable;
	}

	/**
	 * Designer mode allows every cell. Otherwise a disabled cell type forces false, and with no
	 * per-cell lock a disabled column type also gives false. Next, the column's resizable flag
	 * serves as the default. When neither the cell nor the column supplies a value, the cell is
	 * editable. The cell's locked field is read here as an enabled flag, so true allows editing
	 * and false forbids it.
	 */
	public boolean isCellEditable(BillFormRow2 row, BillFormColumn2 column, BillFormCell2 cell) {
		Boolean cellEnabled = cell.locked;
		IUnitType type = this.getCellUnitType(cell, column);
		if (this.designer) {
			return true;
		} else {
			if (type.isDisableType()) {
				cellEnabled = false;
			}

			if (cellEnabled == null) {
				boolean columnDisabled = false;
				if (column.internalType != null) {
					columnDisabled = column.internalType.isDisableType();
				}

				if (columnDisabled) {
					return false;
				}
			}

			if (cellEnabled == null) {
				cellEnabled = column.resizable;
			}

			return cellEnabled == null ? true : cellEnabled;
		}
	}

	/**
	 * The model-wide editable flag is checked first. The row argument is passed as null because
	 * the overload it calls does not read it.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (!this.editable) {
			return false;
		} else {
			BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
			return this.isCellEditable((BillFormRow2)null, column, cell);
		}
	}

	/**
	 * Stores the flag in the cell's locked field, which isCellEditable reads as enabled.
	 */
	public void setCellEditable(int rowIndex, int columnIndex, boolean cellEditable) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		this.ensureRowCells(rowIndex, row);
		BillFormCell2 cell = row.getCell(columnIndex);
		cell.locked = cellEditable;
	}

	/**
	 * An index past the end is clamped to the last row, so writing row 10 of a 5-row grid writes
	 * row 4. An IUnitData value replaces the cell's data object directly, with no change
	 * notification. Any other value goes through setCellValueAt, which converts it with the cell's
	 * type and dispatches a change when the type reports one. Failures are rethrown through
	 * BKException.dealEx.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		try {
			if (rowIndex >= this.rows.size()) {
				rowIndex = this.rows.size() - 1;
			}

			DebugUtil.asert(rowIndex >= this.rows.size());
			BillFormRow2 row = this.getRowByIndexForData(rowIndex);
			// An empty grid clamps to -1, for which getRowByIndexForData returns null.
			if (row == null) {
				return;
			}

			this.ensureRowCells(rowIndex, row);
			BillFormCell2 cell = row.getCell(columnIndex);
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
			if (value instanceof IUnitData) {
				cell.setUnitData((IUnitData)value);
			} else {
				this.setCellValueAt(rowIndex, columnIndex, column, cell, value, (String)null, false, null);
			}

			this.setModifiedFlag(true);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Stored in the cell's userData field; out-of-range indexes are ignored because getCell
	 * returns null for them.
	 */
	public void setExtendedData(Object data, int rowIndex, int columnIndex) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		if (cell != null) {
			cell.userData = data;
		}

	}

	public Object getExtendedData(int rowIndex, int columnIndex) {
		if (!this.isValid(rowIndex, columnIndex)) {
			return null;
		} else {
			BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
			return cell != null ? cell.userData : null;
		}
	}

	/**
	 * Bounds are laid end to end, so the last row's bottom is where the next appended row starts;
	 * 0 for an empty grid.
	 */
	public int getMostBottomRowBottomMargin() {
		return this.rows.isEmpty() ? 0 : ((BillFormRow2)this.rows.get(this.rows.size() - 1))._bottom;
	}

	/**
	 * Same for columns: the right edge of the last column, where an appended column begins.
	 */
	public int getMostRightColumnRightMargin() {
		return this.columns.isEmpty() ? 0 : ((BillFormColumn2)this.columns.get(this.columns.size() - 1)).defRight;
	}

	public int getRowBottomMargin(int rowIndex) {
		try {
			return ((BillFormRow2)this.rows.get(rowIndex))._bottom;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public int getRowTopMargin(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex))._top;
	}

	public int getColumnRightMargin(int columnIndex) {
		return ((BillFormColumn2)this.columns.get(columnIndex)).defRight;
	}

	public int getColumnLeftMargin(int columnIndex) {
		return ((BillFormColumn2)this.columns.get(columnIndex))._defLeft;
	}

	/**
	 * A negative index forgets the pre-sort order; resetSort restores the rows from originalRows
	 * before calling this.
	 */
	public void setSortColumnIndex(int columnIndex) {
		this.sortColumnIndex = columnIndex;
		if (this.sortColumnIndex < 0) {
			this.originalRows = null;
		}

	}

	/**
	 * Returns true when the grid is sorted or still keeps a pre-sort list, which tells the caller
	 * to mirror row insertions and removals into originalRows. Throws BKError when rows and
	 * originalRows differ in size. Callers run it again after their change to check that both
	 * lists moved together.
	 */
	private boolean checkSortState() {
		boolean sorted = false;
		if (this.sortColumnIndex >= 0) {
			sorted = true;
			if (this.rows.size() != this.originalRows.size()) {
				throw new BKError("表格排序状态不一致");
			}
		}

		if (this.originalRows != null && this.rows.size() != this.originalRows.size()) {
			throw new BKError("表格排序状态不一致");
		} else {
			return sorted || this.originalRows != null;
		}
	}

	/**
	 * A height of -1 selects the default row height. With rowIndex -1, or with the last row and
	 * after set, the row is appended at the bottom. Otherwise it goes before or after rowIndex and
	 * takes that row's top or bottom. With three 20-pixel rows, insertRow(0, -1, true) places a
	 * new row at index 1 with top 20 and moves the old rows 1 and 2 down by 20.
	 */
	public int insertRow(int rowIndex, int height, boolean after) {
		if (height == -1) {
			height = this.DEFAULT_ROW_HEIGHT;
		}

		boolean sorted = this.checkSortState();
		int top;
		if (rowIndex != -1 && rowIndex != this.rows.size() - 1) {
			if (after) {
				top = this.getRowBottomMargin(rowIndex);
			} else {
				top = this.getRowTopMargin(rowIndex);
			}
		} else if (rowIndex != -1 && !after) {
			top = this.getRowTopMargin(rowIndex);
		} else {
			top = this.getMostBottomRowBottomMargin();
		}

		BillFormRow2 row = new BillFormRow2(this, top, top + height);
		int newIndex;
		if (rowIndex != -1 && rowIndex != this.rows.size() - 1) {
			if (after) {
				this.rows.add(rowIndex + 1, row);
				if (sorted) {
					// The same index is used in originalRows, so a row added while sorted sits at
					// the same position in both lists.
					this.originalRows.add(rowIndex + 1, row);
				}

				newIndex = rowIndex + 1;
			} else {
				this.rows.add(rowIndex, row);
				if (sorted) {
					this.originalRows.add(rowIndex, row);
				}

				newIndex = rowIndex;
			}
		} else if (rowIndex != -1 && !after) {
			this.rows.add(rowIndex, row);
			if (sorted) {
				this.originalRows.add(rowIndex, row);
			}

			newIndex = rowIndex;
		} else {
			this.rows.add(row);
			if (sorted) {
				this.originalRows.add(row);
			}

			newIndex = this.rows.size() - 1;
		}

		row.setRowIndex(newIndex);
		// Recomputes hidden indexes from the new row on, since the index of every later row moved
		// up by one.
		this.refreshHiddenRows(newIndex);
		// Rows after the new one move down by its height, which keeps the bounds contiguous.
		this.offsetRowsFrom(newIndex + 1, row.getLayoutHeight());
		this.linkLineValid = false;
		this.setModifiedFlag(true);
		this.checkSortState();
		this.fireRowAddedChanged(newIndex);
		return newIndex;
	}

	/**
	 * hiddenRows holds model indexes, so any shift in indexes requires recomputing from fromIndex
	 * to the end. Indexes at or past the size are dropped first, so a removed last row leaves
	 * none behind. A row counts as hidden when it is invisible or its real height is 0 or less.
	 */
	private void refreshHiddenRows(int fromIndex) {
		int size = this.rows.size();
		Iterator iterator = this.hiddenRows.iterator();

		while(iterator.hasNext()) {
			if ((Integer)iterator.next() >= size) {
				iterator.remove();
			}
		}

		// Each row's stored index is rewritten to its list position in the same pass.
		for(int i = fromIndex; i < size; ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			row.setRowIndex(i);
			if (!row.isVisible()) {
				this.hiddenRows.add(i);
			} else {
				int realHeight = row.getRealHeight();
				if (realHeight <= 0) {
					this.hiddenRows.add(i);
				} else {
					this.hiddenRows.remove(i);
				}
			}
		}

	}

	/**
	 * Returns the live set, not a copy; a caller that changes it changes the model's bookkeeping.
	 */
	public HashSet calcHiddenRows() {
		return this.hiddenRows;
	}

	/**
	 * -1 counts all hidden rows. Otherwise only rows with a smaller index are counted, so hidden
	 * rows {1, 4, 7} with beforeIndex 5 give 2.
	 */
	public int getHiddenRowCount(int beforeIndex) {
		Iterator iterator = this.hiddenRows.iterator();
		int count = 0;
		if (beforeIndex == -1) {
			count = this.hiddenRows.size();
		} else {
			while(iterator.hasNext()) {
				int hiddenIndex = (Integer)iterator.next();
				if (hiddenIndex < beforeIndex) {
					++count;
				}
			}
		}

		return count;
	}

	/**
	 * Negative indexes are ignored; hiding adds the index and showing removes it.
	 */
	protected final void updateHiddenRow(int rowIndex, boolean visible) {
		if (rowIndex < 0) {
			return;
		}

		if (!visible) {
			this.hiddenRows.add(rowIndex);
		} else if (this.hiddenRows.contains(rowIndex)) {
			this.hiddenRows.remove(rowIndex);
		}

	}

	/**
	 * A request to show is kept only when the row has height: its real height if currently
	 * visible, its defined height if not. This check applies when the row is visible in the tree
	 * or the request is to hide. When the state flips, setVisible returns the height change, which
	 * shifts every later row. The web listener is told even when nothing changed, and out-of-range
	 * indexes are ignored.
	 */
	public void setRowVisible(int rowIndex, boolean visible) {
		if (rowIndex >= 0 && this.rows.size() > rowIndex) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			boolean oldVisible = row.isVisible_();
			if (row.isVisibleInTree() || !visible) {
				if (row.isVisible()) {
					visible = visible && row.getRealHeight() > 0;
				} else {
					visible = visible && row.getDefHeight() > 0;
				}
			}

			if (oldVisible != visible) {
				int offset;
				if ((offset = row.setVisible(visible)) != 0) {
					this.offsetRowsFrom(rowIndex + 1, offset);
				}

				this.setModifiedFlag(true);
			}

			this.fireRowVisibleChanged(rowIndex);
		}
	}

	public boolean isRowVisible(int rowIndex) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		return row.isVisible_();
	}

	/**
	 * Tree visibility is separate from the plain visible flag. As in setRowVisible, the height
	 * change returned by the row shifts all later rows, and the web listener is told either way.
	 */
	public void setRowVisibleInTree(int rowIndex, boolean visible) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		boolean oldVisible = row.isVisibleInTree();
		if (oldVisible != visible) {
			int offset;
			if ((offset = row.setVisibleInTree(visible)) != 0) {
				this.offsetRowsFrom(rowIndex + 1, offset);
			}

			this.setModifiedFlag(true);
		}

		this.fireRowVisibleChanged(rowIndex);
	}

	public int insertRow(int rowIndex, boolean after) {
		return this.insertRow(rowIndex, -1, after);
	}

	/**
	 * Negative indexes are ignored, and a hidden row contributes no height to the shift. In spread
	 * mode, merges are adjusted while the row is still in the list, because the adjustment reads
	 * cells by their current index.
	 */
	public void removeRow(int rowIndex) {
		if (rowIndex < 0) {
			return;
		}

		boolean sorted = this.checkSortState();
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		int height = row.getLayoutHeight();
		if (!row.isVisible()) {
			height = 0;
		}

		row.clearRef();
		if (this.spreadMode) {
			this.adjustMergesForRemoval(rowIndex, -1);
		}

		this.rows.remove(rowIndex);
		if (sorted) {
			this.originalRows.remove(rowIndex);
		}

		this.refreshHiddenRows(rowIndex);
		// After removal the former followers start at rowIndex, so the shift starts there rather
		// than at rowIndex + 1.
		this.offsetRowsFrom(rowIndex, -height);
		this.setModifiedFlag(true);
		this.checkSortState();
		this.linkLineValid = false;
		this.fireRowRemovedChanged(rowIndex);
	}

	/**
	 * When the row has a parent and is visible, the parent chain is expanded so the row shows. The
	 * change event names the parent row, or -1 for a top-level row, together with the tree column.
	 */
	public void setRowLevel(int rowIndex, int level) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		row.setLevel(level);
		int parentIndex;
		if ((parentIndex = this.getParentRowIndex(rowIndex)) != -1 && row.isVisible()) {
			this.expandRow(parentIndex);
		}

		this.setModifiedFlag(true);
		this.linkLineValid = false;
		this.fireDataChanged(parentIndex, this.getTreeColumn());
	}

	public int getRowLevel(int rowIndex) {
		return rowIndex < 0 ? 0 : ((BillFormRow2)this.rows.get(rowIndex)).getLevel();
	}

	/**
	 * A request to show is replaced by the user-defined visibility when one is set, so a column
	 * whose user setting is false stays hidden. On an actual change, later columns shift by this
	 * column's width; the web listener is told either way.
	 */
	public void setColumnVisible(int columnIndex, boolean visible) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		boolean oldVisible = column._visible;
		if (visible && this.isColumnUserDefVisible(columnIndex) != null) {
			visible = this.isColumnUserDefVisible(columnIndex);
		}

		if (oldVisible != visible) {
			column.setVisible(visible);
			if (visible) {
				this.offsetColumnsFrom(columnIndex + 1, column._width);
			} else {
				this.offsetColumnsFrom(columnIndex + 1, -column._width);
			}

			this.setModifiedFlag(true);
		}

		this.fireColumnVisibleChanged(columnIndex);
	}

	public boolean isColumnVisible(int columnIndex) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		return column.isVisible();
	}

	/**
	 * The user-defined visibility is kept in the column's sortable field. Null clears the override
	 * and leaves the current visibility as it is.
	 */
	public void setColumnUserDefVisible(int columnIndex, Boolean visible) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		column.sortable = visible;
		if (visible != null) {
			this.setColumnVisible(columnIndex, visible);
		}

	}

	public Boolean isColumnUserDefVisible(int columnIndex) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		return column.sortable;
	}

	/**
	 * A hidden row only records the new height. A visible row recomputes its bottom and shifts
	 * later rows by the difference, so changing a 20-pixel row to 30 moves every following row
	 * down by 10.
	 */
	public void setDefRowHeight(int rowIndex, int height) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		if (!row.isVisible()) {
			row.setDefHeight(height, false);
		} else {
			int oldHeight = row.getLayoutHeight();
			row.setDefHeight(height, false);
			int newHeight = row.getLayoutHeight();
			int delta = 0;
			if (row.isVisible()) {
				delta = newHeight - oldHeight;
			}

			row._bottom = row._top + row.getLayoutHeight();
			this.offsetRowsFrom(rowIndex + 1, delta);
		}

		this.setModifiedFlag(true);
	}

	public int getDefRowHeight(int rowIndex) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		return row.getDefHeight();
	}

	/**
	 * Collapsed ancestors are expanded first, recursively. A row has children when the next row is
	 * deeper, and the expand flag is set even when it has none. updateChildRows applies visibility
	 * through the subtree and returns the index after it and the last bottom seen. Rows from there
	 * on are then laid top-down: visible ones with their layout height, hidden ones with zero
	 * height.
	 */
	public boolean expandRow(int rowIndex) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		int parentIndex;
		if ((parentIndex = this.getParentRowIndex(rowIndex)) != -1 && !this.isRowExpand(parentIndex)) {
			this.expandRow(parentIndex);
		}

		boolean hasChildren = false;
		int level = row.getLevel();
		int size = this.rows.size();
		int nextIndex = rowIndex + 1;
		if (nextIndex < size && ((BillFormRow2)this.rows.get(nextIndex)).getLevel() > level) {
			hasChildren = true;
		}

		row.setToggleExpand(true);
		if (hasChildren) {
			int bottom = row._bottom;
			int rowCount = this.rows.size();
			// GridCursor is used as a pair here: selectedRow carries the row index after the
			// subtree, and selectedColumn carries a pixel bottom.
			GridCursor cursor = this.updateChildRows(rowIndex, bottom, rowCount);
			int top = cursor.selectedColumn;

			for(int i = cursor.selectedRow; i < rowCount; ++i) {
				BillFormRow2 nextRow = (BillFormRow2)this.rows.get(i);
				if (nextRow.isVisible()) {
					nextRow._top = top;
					nextRow._bottom = top + nextRow.getLayoutHeight();
					top = nextRow._bottom;
				} else {
					nextRow._top = top;
					nextRow._bottom = top;
				}
			}
		}

		return hasChildren;
	}

	/**
	 * Every descendant up to the next row at the same or a shallower level is hidden in the tree,
	 * and each hide moves the later rows up. The row's expand flag is cleared whether or not it
	 * had children.
	 */
	public boolean collapseRow(int rowIndex) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		boolean hasChildren = false;
		int level = row.getLevel();
		int size = this.rows.size();

		for(int i = rowIndex + 1; i < size; ++i) {
			BillFormRow2 child = (BillFormRow2)this.rows.get(i);
			if (child.getLevel() <= level) {
				break;
			}

			hasChildren = true;
			this.setRowVisibleInTree(i, false);
		}

		row.setToggleExpand(false);
		return hasChildren;
	}

	// Applies the expand state to the direct children recursively; returns the index after the subtree and the last bottom.
	private GridCursor updateChildRows(int rowIndex, int bottom, int rowCount) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		int level = row.getLevel();
		boolean expanded = row.isToggleExpand();
		int childIndex = rowIndex + 1;

		BillFormRow2 child;
		// Only direct children at level + 1 are visited here; deeper rows are consumed by the
		// recursive call, which returns the index after each child's subtree. A child follows this
		// row's expand flag, and its own children follow the child's flag, so a collapsed child
		// keeps its subtree hidden when an ancestor expands.
		while(childIndex < rowCount && (child = (BillFormRow2)this.rows.get(childIndex)).getLevel() == level + 1) {
			this.setRowVisibleInTree(childIndex, expanded);
			GridCursor childCursor = this.updateChildRows(childIndex, child._bottom, rowCount);
			childIndex = childCursor.selectedRow;
			bottom = childCursor.selectedColumn;
		}

		GridCursor cursor = new GridCursor(this);
		cursor.selectedRow = childIndex;
		cursor.selectedColumn = bottom;
		return cursor;
	}

	/**
	 * Rows form a tree in depth-first order, so a row has children exactly when the next row has a
	 * greater level; the last row has none. This overload takes the row and the row count from the
	 * caller.
	 */
	public boolean rowHasChildren(int rowIndex, BillFormRow2 row, int rowCount) {
		BillFormRow2 nextRow = null;
		if (rowIndex < rowCount - 1) {
			nextRow = (BillFormRow2)this.rows.get(rowIndex + 1);
		}

		if (nextRow != null) {
			if (nextRow.getLevel() > row.getLevel()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean rowHasChildren(int rowIndex) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		if (rowIndex < this.rows.size() - 1) {
			BillFormRow2 nextRow = (BillFormRow2)this.rows.get(rowIndex + 1);
			if (nextRow != null) {
				if (nextRow.getLevel() > row.getLevel()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Shifts the bounds of the rows from fromIndex to the end by offset, which may be negative.
	 */
	private void offsetRowsFrom(int fromIndex, int offset) {
		int size = this.rows.size();

		for(int i = fromIndex; i < size; ++i) {
			((BillFormRow2)this.rows.get(i)).offsetBounds(offset);
		}

	}

	private void offsetColumnsFrom(int fromIndex, int offset) {
		int size = this.columns.size();

		for(int i = fromIndex; i < size; ++i) {
			((BillFormColumn2)this.columns.get(i)).offsetBounds(offset);
		}

	}

	public void setFireColumnChangeEvent(boolean fire) {
		this.fireColumnChange = fire;
	}

	/**
	 * Keys are matched in lower case; -1 when no column has the key.
	 */
	public int getColumnIndexByKey(String key) {
		String lowerKey = key.toLowerCase();
		BillFormColumn2 column;
		return (column = (BillFormColumn2)this.columnsByKey.get(lowerKey)) != null ? column.getModelIndex() : -1;
	}

	/**
	 * The column comes from the main key map, or else from the per-row key map. Rows from index 1
	 * on are scanned, so row 0 is skipped. A row matches when its own key for that column, or the
	 * column's key if the row has none, equals the key ignoring case. Returns null rather than an
	 * empty array when nothing matches.
	 */
	public int[] getRowIndexesByKey(String key) {
		int columnIndex;
		if ((columnIndex = this.getColumnIndexByKey(key)) < 0) {
			columnIndex = this.getOtherColumnIndexKey(key);
		}

		if (columnIndex < 0) {
			return null;
		}

		ArrayList found = new ArrayList();
		int size = this.rows.size();

		for(int i = 1; i < size; ++i) {
			String columnKey;
			if ((columnKey = this.getColumnKeyByRowColumnIndex(i, columnIndex)) == null) {
				columnKey = this.getColumnKeyByIndex(columnIndex);
			}

			if (key.equalsIgnoreCase(columnKey)) {
				found.add(Integer.valueOf(i));
			}
		}

		int count = found.size();
		if (count == 0) {
			return null;
		} else {
			int[] indexes = new int[count];

			for(int i = 0; i < count; ++i) {
				indexes[i] = (Integer)found.get(i);
			}

			return indexes;
		}
	}

	public String getColumnKeyByIndex(int columnIndex) {
		return ((BillFormColumn2)this.columns.get(columnIndex)).key;
	}

	public void modifyColumnKeyByKey(String oldKey, String newKey) {
		int columnIndex;
		if ((columnIndex = this.getColumnIndexByKey(oldKey)) != -1) {
			this.modifyColumnKeyByIndex(columnIndex, newKey);
		}

	}

	/**
	 * Throws when any column already owns the lower-cased key, this same column included. The old
	 * key is unmapped before the new one is stored, and the column keeps the lower-cased form.
	 */
	public void modifyColumnKeyByIndex(int columnIndex, String newKey) {
		String lowerKey = newKey.toLowerCase();
		if (this.columnsByKey.get(lowerKey) != null) {
			throw new RuntimeException("repeated column key,choose another one.");
		} else {
			BillFormColumn2 column;
			if ((column = (BillFormColumn2)this.columns.get(columnIndex)).key != null) {
				this.columnsByKey.remove(column.key);
			}

			this.columnsByKey.put(lowerKey, column);
			column.key = lowerKey;
		}
	}

	public int getOtherColumnIndexKey(String key) {
		String lowerKey = key.toLowerCase();
		BillFormColumn2 column;
		return (column = (BillFormColumn2)this.otherColumnsByKey.get(lowerKey)) != null ? column.getModelIndex() : -1;
	}

	public String getColumnKeyByRowColumnIndex(int rowIndex, int columnIndex) {
		if (rowIndex >= this.rows.size()) {
			return "";
		} else {
			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			return row.getColumnKey(columnIndex);
		}
	}

	public Object getOtherColumnMetaData(int rowIndex, int columnIndex) {
		if (rowIndex >= this.rows.size()) {
			return null;
		} else {
			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			return row.getColumnMetaData(columnIndex);
		}
	}

	/**
	 * The row records the key and its metadata for the column, and the shared map points the key
	 * at that column.
	 */
	public void addOtherColumnKey(String key, Object metaData, int rowIndex, int columnIndex) {
		String lowerKey = key.toLowerCase();
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		this.otherColumnsByKey.put(lowerKey, column);
		row.addColumnKey(columnIndex, lowerKey, metaData);
	}

	public void clearOtherKeyMap() {
		if (this.otherColumnsByKey != null) {
			this.otherColumnsByKey.clear();
		}

	}

	/**
	 * A null info uses the default description; the info's key is lower-cased in place, and width
	 * -1 selects the default width. The new column starts at the right edge for -1, at the right
	 * edge of columnIndex when after is set, and at its left edge otherwise. Inserting after the
	 * last column appends, so with columns at 0-75 and 75-150, insertColumn(1, info, -1, true)
	 * appends a column at 150-225.
	 */
	public int insertColumn(int columnIndex, BillFormColInfo info, int width, boolean after) {
		if (info == null) {
			info = this.defaultColInfo;
		}

		if (info.key != null) {
			info.key = info.key.toLowerCase();
		}

		if (width == -1) {
			width = this.DEFAULT_COLUMN_WIDTH;
		}

		int left;
		if (columnIndex == -1) {
			left = this.getMostRightColumnRightMargin();
		} else if (after) {
			left = this.getColumnRightMargin(columnIndex);
		} else {
			left = this.getColumnLeftMargin(columnIndex);
		}

		boolean appended = false;
		BillFormColumn2 column = new BillFormColumn2(this, info.title, info.key, left, left + width, info.defaultValue);
		int newIndex;
		if (columnIndex != -1 && columnIndex != this.columns.size() - 1) {
			if (after) {
				newIndex = columnIndex + 1;
			} else {
				newIndex = columnIndex;
			}

			this.columns.add(newIndex, column);
		} else if (columnIndex != -1 && !after) {
			newIndex = columnIndex;
			this.columns.add(columnIndex, column);
		} else {
			this.columns.add(column);
			newIndex = this.columns.size() - 1;
			appended = true;
		}

		EControlType columnType = info.columnType;
		BillMetaUIGridCell gridCell;
		// A text box whose metadata grid cell is marked multi-line becomes a multi-line text box
		// column.
		if (info.columnType == EControlType.etTEXTBOX && info.defaultValue != null && info.defaultValue instanceof BillMetaField && (gridCell = (BillMetaUIGridCell)((BillMetaField)info.defaultValue).ControlObj).MultiLine) {
			columnType = EControlType.etMULTITEXTBOX;
		}

		// The column's unit type is built once here and becomes the starting type of every cell
		// created for it.
		IUnitType type = UnitFactory.getInstance().newUnitType(columnType, info.fieldType, true, false, null);
		column.internalType = type;
		Iterator iterator = this.rows.iterator();

		// Only rows that already have cells get one here; other rows build all their cells from
		// the new column list on first access.
		while(iterator.hasNext()) {
			BillFormRow2 row = (BillFormRow2)iterator.next();
			if (row.isCellsCreated()) {
				if (appended) {
					row.addCell(createCellFor(column));
				} else {
					row.insertCell(newIndex, createCellFor(column));
				}
			}
		}

		column.modelIndex = newIndex;
		// Appending leaves nothing to shift; an insertion moves later columns right by the new
		// width.
		if (!appended) {
			this.offsetColumnsFrom(newIndex + 1, width);
		}

		this.reindexColumnsFrom(newIndex);
		this.setModifiedFlag(true);
		if (this.fireColumnChange && this.ROW_LAYOUT != null) {
			this.ROW_LAYOUT.fireColumnChanged();
		}

		// The key is registered last and replaces any column already mapped to it; a null or empty
		// key is not registered.
		if (info.key != null && !info.key.isEmpty()) {
			this.columnsByKey.put(info.key.toLowerCase(), column);
		}

		return newIndex;
	}

	/**
	 * Each new cell starts with its column's unit type.
	 */
	private static BillFormCell2 createCellFor(BillFormColumn2 column) {
		return new BillFormCell2(column.getInternalType());
	}

	/**
	 * Keeps each column's modelIndex equal to its list position from fromIndex on.
	 */
	private void reindexColumnsFrom(int fromIndex) {
		int size = this.columns.size();

		for(int i = fromIndex; i < size; ++i) {
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(i);
			column.modelIndex = i;
		}

	}

	public int insertColumn(int columnIndex, BillFormColInfo info, boolean after) {
		return this.insertColumn(columnIndex, info, -1, after);
	}

	public int insertColumn(int columnIndex, BillFormColInfo info, int width) {
		return this.insertColumn(columnIndex, info, width, true);
	}

	public int insertColumn(int columnIndex, BillFormColInfo info) {
		return this.insertColumn(columnIndex, info, -1, true);
	}

	public void setFixedRowCount(int count) {
		this.fixedRowCount = count;
		this.setModifiedFlag(true);
	}

	public void setFixedColumnCount(int count) {
		this.fixedColumnCount = count;
		this.setModifiedFlag(true);
	}

	public int getFixedRowCount() {
		return this.fixedRowCount;
	}

	public int getFixedColumnCount() {
		return this.fixedColumnCount;
	}

	public void setFreezeTopRowCount(int count) {
		this.freezeTopRowCount = count;
	}

	public int getFreezeTopRowCount() {
		return this.freezeTopRowCount;
	}

	public void setFreezeLeftColumnCount(int count) {
		this.freezeLeftColumnCount = count;
	}

	public int getFreezeLeftColumnCount() {
		return this.freezeLeftColumnCount;
	}

	/**
	 * Following the bottom band is kept only while the count is positive; 0 or less turns it off.
	 */
	public void setFreezeBottomRowCount(int count, boolean follow) {
		this.freezeBottomRowCount = count;
		if (this.freezeBottomRowCount > 0) {
			this.bottomFollow = follow;
		} else {
			this.bottomFollow = false;
		}

	}

	public boolean isBottomFollow() {
		return this.bottomFollow;
	}

	public int getFreezeBottomRowCount() {
		return this.freezeBottomRowCount;
	}

	/**
	 * Tree grids use the fixed count alone; otherwise the larger count wins. So 3 frozen rows and
	 * 1 fixed row give 3, or 1 in a tree grid.
	 */
	public int getMaxFreezeTopRowCount() {
		return this.treeColumn == -1 ? Math.max(this.freezeTopRowCount, this.fixedRowCount) : this.fixedRowCount;
	}

	public int getMaxFreezeLeftColumnCount() {
		return this.treeColumn == -1 ? Math.max(this.freezeLeftColumnCount, this.fixedColumnCount) : this.fixedColumnCount;
	}

	public BillFormRow2 getRowByIndex(int rowIndex) {
		return (BillFormRow2)this.rows.get(rowIndex);
	}

	public int getRowHeight(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).getDefHeight();
	}

	public BillFormColumn2 getColumnByIndex(int columnIndex) {
		return (BillFormColumn2)this.columns.get(columnIndex);
	}

	/**
	 * Growing appends rows of the default height below the current bottom and fires an add event
	 * for each. Shrinking removes rows from the tail, releasing each and firing its removal.
	 * Hidden indexes are then rebuilt from row 0, and new rows get their cells on first access.
	 */
	public void setRowCount(int rowCount) {
		boolean sorted = this.checkSortState();
		int oldSize = this.rows.size();
		int bottom = this.getMostBottomRowBottomMargin();

		for(int i = oldSize; i < rowCount; ++i) {
			BillFormRow2 row = new BillFormRow2(this, bottom, bottom + this.DEFAULT_ROW_HEIGHT);
			this.rows.add(row);
			if (sorted) {
				this.originalRows.add(row);
			}

			bottom += row.getLayoutHeight();
			this.fireRowAddedChanged(i);
		}

		int removed = 0;

		for(int i = rowCount; i < oldSize; ++i) {
			// oldSize - removed - 1 is always the current last index, so rows are removed from the
			// end backwards.
			int index = oldSize - removed - 1;
			BillFormRow2 row = (BillFormRow2)this.rows.get(index);
			row.clearRef();
			this.rows.remove(index);
			if (sorted) {
				this.originalRows.remove(index);
			}

			++removed;
			this.fireRowRemovedChanged(index);
		}

		this.refreshHiddenRows(0);
		this.setModifiedFlag(true);
		this.checkSortState();
		this.linkLineValid = false;
	}

	/**
	 * Saves the current sort column and direction. With clear set, the sort state is reset, which
	 * also forgets originalRows without restoring the row order.
	 */
	public void backupSortInfo(boolean clear) {
		this.backupSortColumn = this.sortColumnIndex;
		this.backupSortDesc = this.desc;
		if (clear) {
			this.setSortColumnIndex(-1);
			this.desc = false;
		}

	}

	/**
	 * Re-sorts by the saved column; sortByColumn skips the work if the grid is still sorted that
	 * way.
	 */
	public void restoreSortInfo() {
		if (this.backupSortColumn >= 0) {
			this.sortByColumn(this.backupSortColumn, this.backupSortDesc);
		}

	}

	/**
	 * Columns are adjusted first, then the cells of rows that have them, then the rows themselves.
	 * New columns are unkeyed text boxes of the default width placed after the current right edge,
	 * and surplus columns and their cells are removed from the tail. Rows change as in
	 * setRowCount, and every column is reindexed at the end.
	 */
	public void setRowColumnCount(int rowCount, int columnCount) {
		boolean sorted = this.checkSortState();
		int oldRowCount = this.rows.size();
		int oldColumnCount = this.columns.size();
		int right = this.getMostRightColumnRightMargin();

		for(int i = oldColumnCount; i < columnCount; ++i) {
			BillFormColumn2 column = new BillFormColumn2(this, "", "", right, right + this.DEFAULT_COLUMN_WIDTH, null);
			IUnitType type = UnitFactory.getInstance().newUnitType2(EControlType.etTEXTBOX, true, false);
			column.internalType = type;
			this.columns.add(column);
			right += this.DEFAULT_COLUMN_WIDTH;
		}

		int removedColumns = 0;

		for(int i = columnCount; i < oldColumnCount; ++i) {
			this.columns.remove(oldColumnCount - removedColumns - 1);
			++removedColumns;
		}

		if (columnCount < oldColumnCount) {
			for(int i = 0; i < oldRowCount; ++i) {
				BillFormRow2 row = (BillFormRow2)this.rows.get(i);
				if (row.isCellsCreated()) {
					// removeCellAtTail receives the number of cells to drop from the end.
					row.removeCellAtTail(oldColumnCount - columnCount);
				}
			}
		} else {
			for(int i = 0; i < oldRowCount; ++i) {
				BillFormRow2 row = (BillFormRow2)this.rows.get(i);
				if (row.isCellsCreated()) {
					for(int j = oldColumnCount; j < columnCount; ++j) {
						row.addCell(createCellFor((BillFormColumn2)this.columns.get(j)));
					}
				}
			}
		}

		int bottom = this.getMostBottomRowBottomMargin();

		for(int i = oldRowCount; i < rowCount; ++i) {
			BillFormRow2 row = new BillFormRow2(this, bottom, bottom + this.DEFAULT_ROW_HEIGHT);
			this.rows.add(row);
			if (sorted) {
				this.originalRows.add(row);
			}

			bottom += row.getLayoutHeight();
			this.fireRowAddedChanged(i);
		}

		int removedRows = 0;

		for(int i = rowCount; i < oldRowCount; ++i) {
			int index = oldRowCount - removedRows - 1;
			BillFormRow2 row = (BillFormRow2)this.rows.get(index);
			row.clearRef();
			this.rows.remove(index);
			if (sorted) {
				this.originalRows.remove(index);
			}

			++removedRows;
			this.fireRowRemovedChanged(index);
		}

		this.refreshHiddenRows(0);
		this.reindexColumnsFrom(0);
		this.checkSortState();
		this.setModifiedFlag(true);
		this.linkLineValid = false;
	}

	/**
	 * Height runs from the first row's top to the last row's bottom, width from the first column's
	 * left to the last column's right; 0x0 when either list is empty.
	 */
	public Dimension getTotalSize() {
		Dimension size = new Dimension(0, 0);
		if (!this.rows.isEmpty() && !this.columns.isEmpty()) {
			BillFormRow2 firstRow = (BillFormRow2)this.rows.get(0);
			BillFormRow2 lastRow = (BillFormRow2)this.rows.get(this.rows.size() - 1);
			size.height = lastRow._bottom - firstRow._top;
			BillFormColumn2 firstColumn = (BillFormColumn2)this.columns.get(0);
			BillFormColumn2 lastColumn = (BillFormColumn2)this.columns.get(this.columns.size() - 1);
			size.width = lastColumn.defRight - firstColumn._defLeft;
		}

		return size;
	}

	/**
	 * The scroll extent is the total size minus the frozen top and left bands and the frozen
	 * bottom band. The viewport left after those bands, floored at 0, feeds clampScrollSize.
	 */
	public Dimension getScrollSize(Dimension viewSize) {
		Dimension totalSize = this.getTotalSize();
		Dimension freezeSize = new Dimension(0, 0);
		Dimension bottomSize = new Dimension(0, 0);
		this.getFreezeAreaSize(freezeSize, bottomSize);
		Dimension scrollSize = new Dimension(totalSize.width - freezeSize.width, totalSize.height - freezeSize.height - bottomSize.height);
		Dimension visibleSize = new Dimension(0, 0);
		Dimension fixedSize = new Dimension(freezeSize.width, freezeSize.height + bottomSize.height);
		visibleSize.setSize(viewSize.width - fixedSize.width, viewSize.height - fixedSize.height);
		if (visibleSize.width < 0) {
			visibleSize.width = 0;
		}

		if (visibleSize.height < 0) {
			visibleSize.height = 0;
		}

		this.clampScrollSize(scrollSize, visibleSize);
		return scrollSize;
	}

	/**
	 * Walks rows from the bottom, adding heights until the sum passes the visible height. The
	 * space left over after the rows that fit entirely is added to the scroll extent, and columns
	 * are handled the same way from the right. With a visible height of 50 and 20-pixel rows, the
	 * sums go 20, 40, 60, so 50 - 40 = 10 is added. Nothing is added when everything fits.
	 */
	private void clampScrollSize(Dimension scrollSize, Dimension visibleSize) {
		int height = 0;
		int width = 0;
		boolean heightExceeded = false;
		boolean widthExceeded = false;

		for(int i = this.rows.size() - 1; i >= 0; --i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			height += row._bottom - row._top;
			if (height > visibleSize.height) {
				height = visibleSize.height - (height - row._bottom + row._top);
				heightExceeded = true;
				break;
			}
		}

		for(int i = this.columns.size() - 1; i >= 0; --i) {
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(i);
			width += column.defRight - column._defLeft;
			if (width > visibleSize.width) {
				width = visibleSize.width - (width - column.defRight + column._defLeft);
				widthExceeded = true;
				break;
			}
		}

		if (widthExceeded) {
			scrollSize.width += width;
		}

		if (heightExceeded) {
			scrollSize.height += height;
		}

	}

	/**
	 * Same computation as getScrollSize, but writes the fixed, scroll and visible sizes into the
	 * caller's Dimension objects.
	 */
	public void fillScrollInfo(Dimension fixedSize, Dimension scrollSize, Dimension visibleSize, Dimension viewSize) {
		Dimension totalSize = this.getTotalSize();
		Dimension freezeSize = new Dimension(0, 0);
		Dimension bottomSize = new Dimension(0, 0);
		this.getFreezeAreaSize(freezeSize, bottomSize);
		fixedSize.setSize(freezeSize.width, freezeSize.height + bottomSize.height);
		scrollSize.setSize(totalSize.width - fixedSize.width, totalSize.height - fixedSize.height);
		visibleSize.setSize(viewSize.width - fixedSize.width, viewSize.height - fixedSize.height);
		if (visibleSize.width < 0) {
			visibleSize.width = 0;
		}

		if (visibleSize.height < 0) {
			visibleSize.height = 0;
		}

		this.clampScrollSize(scrollSize, visibleSize);
	}

	/**
	 * Uses the fixed counts only, not the freeze counts, and skips hidden rows and columns.
	 */
	public Dimension getFixedSize() {
		Dimension size = new Dimension(0, 0);
		int rowCount = this.rows.size();
		int columnCount = this.columns.size();

		for(int i = 0; i < this.fixedRowCount && i < rowCount; ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			if (row.isVisible()) {
				size.height += row.getLayoutHeight();
			}
		}

		for(int i = 0; i < this.fixedColumnCount && i < columnCount; ++i) {
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(i);
			if (column._visible) {
				size.width += column._width;
			}
		}

		return size;
	}

	/**
	 * The top height uses the effective top count, and the bottom height uses the last
	 * freezeBottomRowCount rows. The left width is added to both outputs. When the bottom count
	 * exceeds the row count, such as 5 for 3 rows, the loop starts at -2 and its i >= 0 guard ends
	 * it at once, so the bottom height is 0.
	 */
	public void getFreezeAreaSize(Dimension topLeftSize, Dimension bottomSize) {
		topLeftSize.setSize(0, 0);
		bottomSize.setSize(0, 0);
		int topCount = this.getMaxFreezeTopRowCount();
		int leftCount = this.getMaxFreezeLeftColumnCount();
		int bottomCount = this.freezeBottomRowCount;
		int rowCount = this.rows.size();
		int columnCount = this.columns.size();

		for(int i = 0; i < topCount && i < rowCount; ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			if (row.isVisible()) {
				topLeftSize.height += row.getLayoutHeight();
			}
		}

		for(int i = rowCount - bottomCount; i < rowCount && i >= 0; ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			if (row.isVisible()) {
				bottomSize.height += row.getLayoutHeight();
			}
		}

		for(int i = 0; i < leftCount && i < columnCount; ++i) {
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(i);
			if (column._visible) {
				topLeftSize.width += column._width;
				bottomSize.width += column._width;
			}
		}

	}

	/**
	 * Bounds of a column within the header band: the height spans the header rows, and the width
	 * is 0 for a hidden column. The result is an empty rectangle when the header count is 0 or
	 * larger than the row count.
	 */
	public Rectangle getModelFixedColumnRect(int columnIndex) {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		int headerRows = Math.max(this.fixedRowCount, this.freezeTopRowCount);
		if (!this.rows.isEmpty() && !this.columns.isEmpty() && headerRows > 0 && headerRows <= this.rows.size()) {
			BillFormRow2 firstRow = (BillFormRow2)this.rows.get(0);
			BillFormRow2 lastRow = (BillFormRow2)this.rows.get(headerRows - 1);
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
			rect.x = column._defLeft;
			if (column._visible) {
				rect.width = column._width;
			}

			rect.y = firstRow._top;
			rect.height = lastRow._bottom - firstRow._top;
		}

		return rect;
	}

	/**
	 * The matching bounds of a row within the left band; the height is 0 for a hidden row.
	 */
	public Rectangle getFixedRowRect(int rowIndex) {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		int headerColumns = Math.max(this.fixedColumnCount, this.freezeLeftColumnCount);
		if (!this.columns.isEmpty() && !this.columns.isEmpty() && headerColumns > 0 && headerColumns <= this.columns.size()) {
			BillFormColumn2 firstColumn = (BillFormColumn2)this.columns.get(0);
			BillFormColumn2 lastColumn = (BillFormColumn2)this.columns.get(headerColumns - 1);
			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			rect.y = row._top;
			if (row.isVisible()) {
				rect.height = row.getLayoutHeight();
			}

			rect.x = firstColumn._defLeft;
			rect.width = lastColumn.defRight - firstColumn._defLeft;
		}

		return rect;
	}

	/**
	 * Passes -1 as the row index; without a row layout, the y coordinate is not used.
	 */
	public int columnAtPoint(Point point) {
		return this.getColumnIndex(0, this.getColumnCount() - 1, -1, point.y, point.x);
	}

	public int rowAtPoint(Point point) {
		return this.getRowIndex(0, this.getRowCount() - 1, point.y);
	}

	public int getColumnLeft(int columnIndex) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		return column._defLeft;
	}

	public int getRowTop(int rowIndex) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		return row._top;
	}

	/**
	 * Binary search over row bounds that relies on rows ordered by increasing top. With rows at
	 * 0-20, 20-40 and 40-60, y = 45 checks middle row 1, moves right to search (2, 2) and returns
	 * 2. For y = 60 the search ends at (2, 2) without a match and returns -1. Hidden rows have
	 * zero height and never match.
	 */
	public int getRowIndex(int from, int to, int y) {
		if (to < from) {
			return -1;
		} else {
			int middle = (from + to) / 2;
			BillFormRow2 row = (BillFormRow2)this.rows.get(middle);
			if (row._top <= y && y < row._bottom) {
				return middle;
			} else if (from == to) {
				return -1;
			} else if (y < row._top) {
				if (--middle < from) {
					middle = from;
				}

				return this.getRowIndex(from, middle, y);
			} else {
				if (++middle > to) {
					middle = to;
				}

				return this.getRowIndex(middle, to, y);
			}
		}
	}

	/**
	 * Delegates to the row layout when one is set; otherwise searches the model column bounds by
	 * x.
	 */
	public int getColumnIndex(int from, int to, int rowIndex, int y, int x) {
		return this.ROW_LAYOUT == null ? this.getModelColumnIndex(from, to, x) : this.ROW_LAYOUT.hitTestColumnIndex(from, to, rowIndex, y, x);
	}

	/**
	 * Same binary search as getRowIndex, applied to column left and right edges.
	 */
	public int getModelColumnIndex(int from, int to, int x) {
		if (to < from) {
			return -1;
		} else {
			int middle = (from + to) / 2;
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(middle);
			if (column._defLeft <= x && x < column.defRight) {
				return middle;
			} else if (from == to) {
				return -1;
			} else if (x < column._defLeft) {
				if (--middle < from) {
					middle = from;
				}

				return this.getModelColumnIndex(from, middle, x);
			} else {
				if (++middle > to) {
					middle = to;
				}

				return this.getModelColumnIndex(middle, to, x);
			}
		}
	}

	/**
	 * Shifts every row after the given one. A null row, or one not in the list, gives index -1, so
	 * all rows shift.
	 */
	public void offsetRowBounds(BillFormRow2 row, int offset) {
		int rowIndex = -1;
		if (row != null) {
			rowIndex = this.rows.indexOf(row);
		}

		int size = this.rows.size();

		for(int i = rowIndex + 1; i < size; ++i) {
			((BillFormRow2)this.rows.get(i)).offsetBounds(offset);
		}

	}

	public void offsetColumnBounds(BillFormColumn2 column, int offset) {
		int columnIndex = -1;
		if (column != null) {
			columnIndex = this.columns.indexOf(column);
		}

		int size = this.columns.size();

		for(int i = columnIndex + 1; i < size; ++i) {
			((BillFormColumn2)this.columns.get(i)).offsetBounds(offset);
		}

	}

	/**
	 * Height of the visible header rows, counted by the larger of the fixed and frozen top counts,
	 * by the width of all visible columns.
	 */
	public Rectangle getHeaderRect() {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		int headerRows = Math.max(this.fixedRowCount, this.freezeTopRowCount);

		for(int i = 0; i < headerRows && i < this.rows.size(); ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			if (row.isVisible()) {
				rect.height += row.getLayoutHeight();
			}
		}

		int columnCount = this.getColumnCount();

		for(int i = 0; i < columnCount; ++i) {
			BillFormColumn2 column = this.getColumnByIndex(i);
			if (column._visible) {
				rect.width += column._width;
			}
		}

		return rect;
	}

	/**
	 * Width of the visible left-band columns by the height of all visible rows.
	 */
	public Rectangle getLeftBandRect() {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		int headerColumns = Math.max(this.fixedColumnCount, this.freezeLeftColumnCount);

		for(int i = 0; i < headerColumns && i < this.columns.size(); ++i) {
			BillFormColumn2 column = this.getColumnByIndex(i);
			if (column._visible) {
				rect.width += column._width;
			}
		}

		int rowCount = this.getRowCount();

		for(int i = 0; i < rowCount; ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			if (row.isVisible()) {
				rect.height += row.getLayoutHeight();
			}
		}

		return rect;
	}

	/**
	 * Null for out-of-range indexes. Otherwise the row's cells are created, loading a cached row
	 * first, before the cell is returned.
	 */
	public BillFormCell2 getCell(int rowIndex, int columnIndex) {
		BillFormCell2 cell = null;
		if (this.isValid(rowIndex, columnIndex)) {
			this.ensureRowCells(rowIndex);
			cell = ((BillFormRow2)this.rows.get(rowIndex)).getCell(columnIndex);
		}

		return cell;
	}

	/**
	 * Most TableColumnModel methods below are no-ops or return constants; columns are managed
	 * through insertColumn, removeColumn and swapColumn instead.
	 */
	public void addColumn(TableColumn column) {
	}

	public void addColumnModelListener(TableColumnModelListener listener) {
	}

	public BillFormColumn2 getBillFormColumn(int columnIndex) {
		return (BillFormColumn2)this.columns.get(columnIndex);
	}

	public int getColumnWidth(int columnIndex) {
		BillFormColumn2 column = this.getBillFormColumn(columnIndex);
		return column.getWidth();
	}

	public TableColumn getColumn(int columnIndex) {
		BillFormColumn2 column = this.getBillFormColumn(columnIndex);
		return column.tableColumn;
	}

	public int getColumnIndex(Object column) {
		return this.columns.indexOf(column);
	}

	public int getColumnIndexAtX(int x) {
		return 0;
	}

	public int getColumnMargin() {
		return 0;
	}

	public boolean getColumnSelectionAllowed() {
		return false;
	}

	public Enumeration getColumns() {
		return null;
	}

	public int getSelectedColumnCount() {
		return 0;
	}

	public int[] getSelectedColumns() {
		return null;
	}

	public ListSelectionModel getSelectionModel() {
		return this.selectionModel;
	}

	public int getTotalColumnWidth() {
		return 0;
	}

	public void moveColumn(int fromIndex, int toIndex) {
	}

	public void removeColumn(TableColumn column) {
	}

	public void removeColumnModelListener(TableColumnModelListener listener) {
	}

	public void setColumnMargin(int margin) {
	}

	public void setColumnSelectionAllowed(boolean allowed) {
	}

	public void setSelectionModel(ListSelectionModel model) {
		this.selectionModel = model;
	}

	/**
	 * Clears merge info over the block. The head, just cleared, then gets the spans, and each
	 * other cell gets its offset from the head, so a 2x3 merge at (4,1) gives (5,3) the flags
	 * (1,2). A span of 0 leaves the head uncleared, so a head that is already merged keeps its old
	 * info. An out-of-range start cell is ignored.
	 */
	public void mergeCell(int rowIndex, int columnIndex, int rowSpan, int columnSpan) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		if (cell == null) {
			return;
		}

		for(int i = 0; i < rowSpan; ++i) {
			for(int j = 0; j < columnSpan; ++j) {
				this.getCell(rowIndex + i, columnIndex + j).setMergeInfo((BillFormMergeInfo)null);
			}
		}

		BillFormCell2 headCell = this.getCell(rowIndex, columnIndex);
		BillFormMergeInfo mergeInfo = headCell.getMergeInfo();
		if (mergeInfo == null) {
			headCell.setMergeInfo(new BillFormMergeInfo(true, rowSpan, columnSpan));

			for(int i = 0; i < rowSpan; ++i) {
				for(int j = 0; j < columnSpan; ++j) {
					BillFormCell2 mergedCell = this.getCell(i + rowIndex, j + columnIndex);
					if (i != 0 || j != 0) {
						mergedCell.setMergeInfo(new BillFormMergeInfo(false, i, j));
					}
				}
			}

			this.setModifiedFlag(true);
		}

	}

	/**
	 * Takes inclusive edges: (2, 1, 3, 4) merges 2 rows by 4 columns.
	 */
	public void mergeCell2(int top, int left, int bottom, int right) {
		this.mergeCell(top, left, bottom - top + 1, right - left + 1);
	}

	/**
	 * For a merge head the flags are the spans, so the whole block starting at this cell is
	 * cleared. The cell's own info is cleared in every case.
	 */
	public void unmergeCell(int rowIndex, int columnIndex) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		BillFormMergeInfo mergeInfo;
		if ((mergeInfo = cell.getMergeInfo()) != null) {
			int rowSpan = mergeInfo.getMergedRowFlag();
			int columnSpan = mergeInfo.getMergedColumnFlag();

			for(int i = 0; i < rowSpan; ++i) {
				for(int j = 0; j < columnSpan; ++j) {
					this.getCell(rowIndex + i, columnIndex + j).setMergeInfo((BillFormMergeInfo)null);
				}
			}

			this.setModifiedFlag(true);
		}

		cell.setMergeInfo((BillFormMergeInfo)null);
	}

	/**
	 * Arguments run left, top, right, bottom, all inclusive.
	 */
	public void unmergeCells(int left, int top, int right, int bottom) {
		for(int i = top; i <= bottom; ++i) {
			for(int j = left; j <= right; ++j) {
				this.unmergeCell(i, j);
			}
		}

	}

	/**
	 * Mirrors mergeCell, using CellSpan3 group links in place of merge info.
	 */
	public void groupCell(int rowIndex, int columnIndex, int rowSpan, int columnSpan) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		if (cell == null) {
			return;
		}

		for(int i = 0; i < rowSpan; ++i) {
			for(int j = 0; j < columnSpan; ++j) {
				this.getCell(rowIndex + i, columnIndex + j).setCellSpan((CellSpan3)null);
			}
		}

		BillFormCell2 headCell = this.getCell(rowIndex, columnIndex);
		CellSpan3 link = headCell.getCellLink();
		if (link == null) {
			headCell.setCellSpan(new CellSpan3(true, rowSpan, columnSpan));

			for(int i = 0; i < rowSpan; ++i) {
				for(int j = 0; j < columnSpan; ++j) {
					BillFormCell2 groupedCell = this.getCell(i + rowIndex, j + columnIndex);
					if (i != 0 || j != 0) {
						groupedCell.setCellSpan(new CellSpan3(false, i, j));
					}
				}
			}

			this.setModifiedFlag(true);
		}

	}

	/**
	 * Mirrors unmergeCell for group links, reading the spans from the cell's link.
	 */
	public void unGroupCell(int rowIndex, int columnIndex) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		CellSpan3 link;
		if ((link = cell.getCellLink()) != null) {
			int rowSpan = link.rowSpan;
			int columnSpan = link.columnSpan;

			for(int i = 0; i < rowSpan; ++i) {
				for(int j = 0; j < columnSpan; ++j) {
					this.getCell(rowIndex + i, columnIndex + j).setCellSpan((CellSpan3)null);
				}
			}

			this.setModifiedFlag(true);
		}

		cell.setCellSpan((CellSpan3)null);
	}

	public void unGroupCells(int left, int top, int right, int bottom) {
		for(int i = top; i <= bottom; ++i) {
			for(int j = left; j <= right; ++j) {
				this.unGroupCell(i, j);
			}
		}

	}

	/**
	 * A cell takes navigation focus only when its indexes are in range, it reports itself as a
	 * merge head, it is editable, and it is shown for its row and column.
	 */
	public boolean isCellFocusableInNav(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && columnIndex >= 0) {
			if (rowIndex >= this.rows.size()) {
				return false;
			}

			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			if (columnIndex >= this.columns.size()) {
				return false;
			}

			BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
			BillFormCell2 cell;
			if ((cell = this.getCell(rowIndex, columnIndex)) == null) {
				return false;
			}

			boolean mergedHead = cell.isMergedHead();
			boolean focusable = false;
			if (mergedHead && (focusable = this.isCellEditable(rowIndex, columnIndex))) {
				focusable = cell.isCellShown(this, row, column);
			}

			return focusable;
		} else {
			return false;
		}
	}

	public boolean isCellMergedHead(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && columnIndex >= 0) {
			return this.getCell(rowIndex, columnIndex).isMergedHead();
		} else {
			return false;
		}
	}

	/**
	 * Returns the cell's own id when it is a shown head. For a non-head cell, the head is found
	 * from the merge offsets and returned only if visible. An id of (-1, -1) means no visible
	 * head; null means a negative index or a head outside the grid.
	 */
	public CellID getVisibleCellMergedHead(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && columnIndex >= 0) {
			CellID id = new CellID(-1, -1);
			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
			BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
			boolean mergedHead = cell.isMergedHead();
			if (mergedHead && cell.isCellShown(this, row, column)) {
				id.setCellID(rowIndex, columnIndex);
			} else if (!mergedHead) {
				BillFormMergeInfo mergeInfo = cell.getMergeInfo();
				int headColumn = columnIndex - mergeInfo.getMergedColumnFlag();
				int headRow = rowIndex - mergeInfo.getMergedRowFlag();
				if (headRow == -1 || headColumn == -1 || headRow > this.getRowCount() - 1 || headColumn > this.getColumnCount() - 1) {
					return null;
				}

				if (this.isCellVisible(headRow, headColumn)) {
					id.setCellID(headRow, headColumn);
				}
			}

			return id;
		} else {
			return null;
		}
	}

	public boolean isCellVisible(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && columnIndex >= 0) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
			return this.getCell(rowIndex, columnIndex).isCellShown(this, row, column);
		} else {
			return false;
		}
	}

	public boolean isCellVisibleInNav(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && columnIndex >= 0) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
			BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
			BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
			boolean mergedHead = cell.isMergedHead();
			boolean visible = false;
			if (mergedHead) {
				visible = cell.isCellShown(this, row, column);
			}

			return visible;
		} else {
			return false;
		}
	}

	/**
	 * Walks back to the nearest row exactly one level shallower; with levels 0, 1, 2, 1, the
	 * parent of row 3 is row 0. Returns -1 for a top-level row.
	 */
	public int getParentRowIndex(int rowIndex) {
		int parentIndex = -1;
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);

		for(int i = rowIndex - 1; i >= 0; --i) {
			BillFormRow2 candidate = (BillFormRow2)this.rows.get(i);
			if (candidate.getLevel() == row.getLevel() - 1) {
				parentIndex = i;
				break;
			}
		}

		return parentIndex;
	}

	/**
	 * Collects the index each matching row stores for itself, in list order.
	 */
	public Integer[] getRowsByLevel(int level) {
		Iterator iterator = this.rows.iterator();
		ArrayList found = new ArrayList();

		while(iterator.hasNext()) {
			BillFormRow2 row;
			if ((row = (BillFormRow2)iterator.next()).getLevel() == level) {
				found.add(Integer.valueOf(row.getModelIndex()));
			}
		}

		Integer[] indexes = new Integer[found.size()];
		Iterator foundIterator = found.iterator();

		for(int i = 0; foundIterator.hasNext(); ++i) {
			indexes[i] = (Integer)foundIterator.next();
		}

		return indexes;
	}

	/**
	 * Scans forward until a row at the same or a shallower level. With levels 0, 1, 2, 1, 0 and
	 * row 0, the direct children are [1, 3] and all descendants are [1, 2, 3].
	 */
	public Integer[] getChildrenRowIndex(int rowIndex, boolean allDescendants) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		int level = row.getLevel();
		ArrayList found = new ArrayList();
		int size = this.rows.size();

		for(int i = rowIndex + 1; i < size; ++i) {
			BillFormRow2 child = (BillFormRow2)this.rows.get(i);
			boolean matches;
			if (allDescendants) {
				matches = child.getLevel() > level;
			} else {
				matches = child.getLevel() == level + 1;
			}

			if (matches) {
				found.add(Integer.valueOf(i));
			} else if (child.getLevel() <= level) {
				break;
			}
		}

		Integer[] indexes = new Integer[found.size()];
		Iterator iterator = found.iterator();

		for(int i = 0; iterator.hasNext(); ++i) {
			indexes[i] = (Integer)iterator.next();
		}

		return indexes;
	}

	/**
	 * Counts direct children only, stopping at the next row that is not deeper than this one.
	 */
	public int getChildrenCount(int rowIndex) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		int level = row.getLevel();
		int size = this.rows.size();
		int count = 0;

		for(int i = rowIndex + 1; i < size; ++i) {
			BillFormRow2 child;
			if ((child = (BillFormRow2)this.rows.get(i)).getLevel() == level + 1) {
				++count;
			} else if (child.getLevel() <= level) {
				return count;
			}
		}

		return count;
	}

	public boolean isRowHasToggle(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).isHasToggle();
	}

	public void setRowHasToggle(int rowIndex, boolean hasToggle) {
		((BillFormRow2)this.rows.get(rowIndex)).setHasToggle(hasToggle);
	}

	/**
	 * Returns the index of the direct child numbered childIndex from 0, or -1 when there are fewer
	 * children; with levels 0, 1, 2, 1, child 1 of row 0 is row 3.
	 */
	public int getChildRow(int rowIndex, int childIndex) {
		int notFound = -1;
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		int level = row.getLevel();
		int size = this.rows.size();
		int count = 0;

		for(int i = rowIndex + 1; i < size && count <= childIndex; ++i) {
			BillFormRow2 child;
			if ((child = (BillFormRow2)this.rows.get(i)).getLevel() == level + 1) {
				if (count == childIndex) {
					return i;
				}

				++count;
			} else if (child.getLevel() <= level) {
				return notFound;
			}
		}

		return notFound;
	}

	public boolean isRowExpand(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).isToggleExpand();
	}

	/**
	 * Descendants are collected first and removed from the last one backwards, so the collected
	 * indexes stay valid. originalRows drops each row by identity, since its positions differ
	 * while sorted. Only visible descendants count toward the height the following rows move up.
	 */
	public void removeAllChildrenRow(int rowIndex) {
		int removedHeight = 0;
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		int level = row.getLevel();
		int size = this.rows.size();
		ArrayList childIndexes = new ArrayList();

		for(int i = rowIndex + 1; i < size; ++i) {
			BillFormRow2 child = (BillFormRow2)this.rows.get(i);
			if (child.getLevel() <= level) {
				break;
			}

			childIndexes.add(Integer.valueOf(i));
			if (child.isVisible()) {
				removedHeight += child.getLayoutHeight();
			}
		}

		int count = childIndexes.size();

		for(int i = count - 1; i >= 0; --i) {
			int childIndex = (Integer)childIndexes.get(i);
			BillFormRow2 child = (BillFormRow2)this.rows.get(childIndex);
			child.clearRef();
			this.rows.remove(childIndex);
			if (this.originalRows != null) {
				this.originalRows.remove(child);
			}

			this.fireRowRemovedChanged(childIndex);
		}

		this.refreshHiddenRows(rowIndex);
		this.offsetRowsFrom(rowIndex + 1, -removedHeight);
		this.setModifiedFlag(true);
		this.linkLineValid = false;
	}

	/**
	 * The adapt flag is stored in the column's editable field.
	 */
	public void setColumnAdaptRowHeight(int columnIndex, boolean adapt) {
		BillFormColumn2 column = this.getColumnByIndex(columnIndex);
		column.editable = adapt;
	}

	/**
	 * Width -1 selects the default. A hidden column only records the width; a visible one moves
	 * its right edge and shifts later columns by the difference. The internal listener hears only
	 * real width changes, while the web listener hears every call.
	 */
	public void setColumnWidth(int columnIndex, int width) {
		if (width == -1) {
			width = this.DEFAULT_COLUMN_WIDTH;
		}

		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		int oldWidth = column.getWidth();
		if (!column._visible) {
			column._width = width;
		} else {
			int delta = width - column._width;
			column._width = width;
			column.defRight = column._defLeft + width;
			this.offsetColumnsFrom(columnIndex + 1, delta);
		}

		this.setModifiedFlag(true);
		if (this.internalGridListener != null && oldWidth != width) {
			this.internalGridListener.fireColumnResized(columnIndex);
		}

		this.fireColumnStyleChanged(columnIndex);
	}

	/**
	 * Merges are adjusted before the column leaves the list. Its key is then unmapped, and later
	 * columns move left by its width, or 0 when hidden, starting from columnIndex, which they now
	 * occupy. The matching cell is removed from each row.
	 */
	public void removeColumn(int columnIndex) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		int width = 0;
		if (column._visible) {
			width = column._width;
		}

		if (this.spreadMode) {
			this.adjustMergesForRemoval(-1, columnIndex);
		}

		this.columns.remove(columnIndex);
		if (column.key != null && !column.key.isEmpty()) {
			this.columnsByKey.remove(column.key);
		}

		this.offsetColumnsFrom(columnIndex, -width);
		int size = this.rows.size();

		for(int i = 0; i < size; ++i) {
			((BillFormRow2)this.rows.get(i)).removeCell(columnIndex);
		}

		this.reindexColumnsFrom(columnIndex);
		this.setModifiedFlag(true);
		if (this.ROW_LAYOUT != null) {
			this.ROW_LAYOUT.fireColumnChanged();
		}

		this.linkLineValid = false;
	}

	/**
	 * Called for a merge head at (rowIndex, columnIndex). When the head's own row is removed, a
	 * block one row or one column wide loses its merge info. Otherwise the cell below becomes the
	 * new head with one row fewer, and the rest of the block steps one row closer. The new head is
	 * flagged selected so the outer scan skips it. When the block merely spans the removed row,
	 * its row span drops by one and cells below that row step closer: a head at row 2 spanning 3
	 * rows that loses row 3 moves row 4's offset from 2 to 1.
	 */
	private void adjustRowMergeSpan(BillFormCell2 cell, int rowIndex, int columnIndex, int removedRow, LinkedList movedHeads) {
		BillFormMergeInfo mergeInfo = cell.getMergeInfo();
		int rowSpan = mergeInfo.getMergedRowFlag();
		int columnSpan = mergeInfo.getMergedColumnFlag();
		if (rowIndex == removedRow) {
			if (rowSpan <= 1 || columnSpan <= 1) {
				cell.setMergeInfo((BillFormMergeInfo)null);
				return;
			}

			for(int i = 1; i < rowSpan; ++i) {
				for(int j = 0; j < columnSpan; ++j) {
					BillFormCell2 mergedCell = this.getCell(rowIndex + i, columnIndex + j);
					BillFormMergeInfo mergedInfo = mergedCell.getMergeInfo();
					if (i == 1 && j == 0) {
						mergedInfo.mergedHead = true;
						mergedInfo.mergedRowFlag = mergeInfo.getMergedRowFlag() - 1;
						mergedInfo.mergedColumnFlag = mergeInfo.getMergedColumnFlag();
						mergedCell.selected = true;
						movedHeads.add(mergedCell);
					} else {
						mergedInfo.mergedRowFlag = mergedInfo.getMergedRowFlag() - 1;
					}
				}
			}
		} else if (rowIndex < removedRow && rowIndex + rowSpan > removedRow) {
			mergeInfo.mergedRowFlag = mergeInfo.getMergedRowFlag() - 1;

			for(int i = 1; i < rowSpan; ++i) {
				for(int j = 0; j < columnSpan; ++j) {
					BillFormMergeInfo mergedInfo = this.getCell(rowIndex + i, columnIndex + j).getMergeInfo();
					if (rowIndex + i > removedRow) {
						mergedInfo.mergedRowFlag = mergedInfo.getMergedRowFlag() - 1;
					}
				}
			}
		}

	}

	/**
	 * Mirrors adjustRowMergeSpan for a removed column: the cell to the right of a removed head
	 * becomes the new head, and spans crossing the removed column shrink by one.
	 */
	private void adjustColumnMergeSpan(BillFormCell2 cell, int rowIndex, int columnIndex, int removedColumn, LinkedList movedHeads) {
		BillFormMergeInfo mergeInfo = cell.getMergeInfo();
		int rowSpan = mergeInfo.getMergedRowFlag();
		int columnSpan = mergeInfo.getMergedColumnFlag();
		if (columnIndex == removedColumn) {
			if (rowSpan <= 1 || columnSpan <= 1) {
				cell.setMergeInfo((BillFormMergeInfo)null);
				return;
			}

			for(int i = 1; i < columnSpan; ++i) {
				for(int j = 0; j < rowSpan; ++j) {
					BillFormCell2 mergedCell = this.getCell(rowIndex + j, columnIndex + i);
					BillFormMergeInfo mergedInfo = mergedCell.getMergeInfo();
					if (i == 1 && j == 0) {
						mergedInfo.mergedHead = true;
						mergedInfo.mergedColumnFlag = mergeInfo.getMergedColumnFlag() - 1;
						mergedInfo.mergedRowFlag = mergeInfo.getMergedRowFlag();
						mergedCell.selected = true;
						movedHeads.add(mergedCell);
					} else {
						mergedInfo.mergedColumnFlag = mergedInfo.getMergedColumnFlag() - 1;
					}
				}
			}
		} else if (columnIndex < removedColumn && columnIndex + columnSpan > removedColumn) {
			mergeInfo.mergedColumnFlag = mergeInfo.getMergedColumnFlag() - 1;

			for(int i = 1; i < columnSpan; ++i) {
				for(int j = 0; j < rowSpan; ++j) {
					BillFormMergeInfo mergedInfo = this.getCell(rowIndex + j, columnIndex + i).getMergeInfo();
					if (columnIndex + i > removedColumn) {
						mergedInfo.mergedColumnFlag = mergedInfo.getMergedColumnFlag() - 1;
					}
				}
			}
		}

	}

	/**
	 * Scans rows that have cells for merge heads not yet processed. Heads promoted during the pass
	 * carry the selected flag so they are not adjusted twice, and the flag is cleared on all of
	 * them at the end. Pass -1 for the dimension that is not being removed.
	 */
	private void adjustMergesForRemoval(int removedRow, int removedColumn) {
		int rowCount = this.rows.size();
		int columnCount = this.columns.size();
		LinkedList movedHeads = new LinkedList();

		for(int i = 0; i < rowCount; ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			if (row.isCellsCreated()) {
				for(int j = 0; j < columnCount; ++j) {
					BillFormCell2 cell = row.getCell(j);
					BillFormMergeInfo mergeInfo = cell.getMergeInfo();
					if (!cell.selected && mergeInfo != null && mergeInfo.isMergedHead()) {
						if (removedRow != -1) {
							this.adjustRowMergeSpan(cell, i, j, removedRow, movedHeads);
						}

						if (removedColumn != -1) {
							this.adjustColumnMergeSpan(cell, i, j, removedColumn, movedHeads);
						}
					}
				}
			}
		}

		Iterator iterator = movedHeads.iterator();

		while(iterator.hasNext()) {
			((BillFormCell2)iterator.next()).selected = false;
		}

	}

	/**
	 * Invalid indexes are ignored.
	 */
	public void setDataLoaded(int rowIndex, boolean loaded) {
		if (this.isRowValid(rowIndex)) {
			((BillFormRow2)this.rows.get(rowIndex)).setDataLoaded(loaded);
		}
	}

	/**
	 * Invalid indexes give false.
	 */
	public boolean isDataLoaded(int rowIndex) {
		if (!this.isRowValid(rowIndex)) {
			return false;
		} else {
			return ((BillFormRow2)this.rows.get(rowIndex)).isDataLoaded();
		}
	}

	public boolean isValid(int rowIndex, int columnIndex) {
		return rowIndex >= 0 && rowIndex < this.rows.size() && columnIndex >= 0 && columnIndex < this.columns.size();
	}

	public boolean isColumnValid(int columnIndex) {
		return columnIndex >= 0 && columnIndex < this.columns.size();
	}

	public boolean isRowValid(int rowIndex) {
		return rowIndex >= 0 && rowIndex < this.rows.size();
	}

	/**
	 * Gives the cell its own type, with the same control type as its effective type, when it has
	 * none, so per-cell styling leaves the column's shared type untouched; the row is then marked
	 * not cacheable. Returns the cell's own type, which stays null when there is no effective
	 * type.
	 */
	public IUnitType createCellInternalType(int rowIndex, int columnIndex) {
		BillFormRow2 row = this.getRowByIndex(rowIndex);
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		IUnitType type = this.getCellUnitType(cell, (BillFormColumn2)this.columns.get(columnIndex));
		if (type != null && cell.getInternalType() == null) {
			cell.setInternalType(UnitFactory.getInstance().newUnitType2(type.getControlType(), true, false));
			cell.resetUnitDataIfTypeChanged(type, cell.getInternalType());
			row.setCacheable(false);
		}

		return cell.getInternalType();
	}

	/**
	 * The name is kept in the cell's tag field.
	 */
	public void setCellName(int rowIndex, int columnIndex, String name) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		cell.tag = name;
	}

	public String getCellName(int rowIndex, int columnIndex) {
		return this.getCell(rowIndex, columnIndex).tag;
	}

	/**
	 * Returns the whole merged block containing the cell as (left, top, right, bottom), the single
	 * cell when unmerged, or null when out of range. For a 2x3 merge headed at (4,1), cell (5,3)
	 * yields left 1, top 4, right 3 and bottom 5.
	 */
	public CellSpan2 extendCellSpanByMerge(int rowIndex, int columnIndex) {
		CellSpan2 span = new CellSpan2(columnIndex, rowIndex, columnIndex, rowIndex);
		BillFormCell2 cell;
		if ((cell = this.getCell(rowIndex, columnIndex)) == null) {
			return null;
		} else {
			BillFormMergeInfo mergeInfo;
			if ((mergeInfo = cell.getMergeInfo()) != null) {
				if (cell.isMergedHead()) {
					int right = columnIndex + (mergeInfo.getMergedColumnFlag() - 1);
					int bottom = rowIndex + (mergeInfo.getMergedRowFlag() - 1);
					span.setRight(right);
					span.setBottom(bottom);
				} else {
					int headRow = rowIndex - mergeInfo.getMergedRowFlag();
					int headColumn = columnIndex - mergeInfo.getMergedColumnFlag();
					BillFormMergeInfo headInfo = this.getCell(headRow, headColumn).getMergeInfo();
					span.setSpan(headColumn, headRow, headColumn + headInfo.getMergedColumnFlag() - 1, headRow + headInfo.getMergedRowFlag() - 1);
				}
			}

			return span;
		}
	}

	/**
	 * Grows the span until no merged block crosses its edges. Blocks touching the top and bottom
	 * rows widen the vertical range, and blocks touching the left and right columns widen the
	 * horizontal one. The method calls itself again whenever the span changed, since a wider edge
	 * can touch new blocks.
	 */
	public void AdjustCellSpanForMerge(CellSpan2 span) {
		int left = span.left;
		int top = span.top;
		int right = span.right;
		int bottom = span.bottom;
		new CellSpan2(-1, -1, -1, -1);
		CellID id = new CellID(-1, -1);

		CellSpan2 firstSpan;
		CellSpan2 secondSpan;
		for(int column = span.left; column <= span.right; ++column) {
			id.columnIndex = column;
			id.rowIndex = span.top;
			if ((firstSpan = this.extendCellSpanByMerge(id.rowIndex, id.columnIndex)) != null && firstSpan.top < top) {
				top = firstSpan.top;
			}

			id.rowIndex = span.bottom;
			if ((secondSpan = this.extendCellSpanByMerge(id.rowIndex, id.columnIndex)) != null && secondSpan.bottom > bottom) {
				bottom = secondSpan.bottom;
			}
		}

		for(int row = span.top; row <= span.bottom; ++row) {
			id.rowIndex = row;
			id.columnIndex = span.left;
			if ((firstSpan = this.extendCellSpanByMerge(id.rowIndex, id.columnIndex)) != null && firstSpan.left < left) {
				left = firstSpan.left;
			}

			id.columnIndex = span.right;
			if ((secondSpan = this.extendCellSpanByMerge(id.rowIndex, id.columnIndex)) != null && secondSpan.right > right) {
				right = secondSpan.right;
			}
		}

		CellSpan2 oldSpan = new CellSpan2(span.left, span.top, span.right, span.bottom);
		span.setSpan(left, top, right, bottom);
		if (!oldSpan.equals(span)) {
			this.AdjustCellSpanForMerge(span);
		}

	}

	public String GetColID(int columnIndex) {
		return FieldKeyUtil.toColumnID(columnIndex);
	}

	public int getColumnIndex(String columnId) {
		return FieldKeyUtil.toColumnIndex(columnId);
	}

	/**
	 * Header-corner cells are set to locked false, which isCellEditable reads as not editable.
	 * Each row below the header gets its 1-based number in every header column and is made not
	 * editable too. With 2 header rows and 1 header column, row 2 shows 1 and row 3 shows 2.
	 */
	public void fillFixedColumnLabel() {
		int label = 1;
		int headerRows = Math.max(this.fixedRowCount, this.freezeTopRowCount);
		int headerColumns = Math.max(this.fixedColumnCount, this.freezeLeftColumnCount);
		int rowCount = this.rows.size();
		int columnCount = this.columns.size();
		int rowLimit = Math.min(headerRows, rowCount);
		int columnLimit = Math.min(headerColumns, columnCount);

		for(int i = 0; i < rowLimit; ++i) {
			for(int j = 0; j < columnLimit; ++j) {
				BillFormCell2 cell = this.getCell(i, j);
				cell.locked = false;
			}
		}

		for(int i = rowLimit; i < rowCount; ++i) {
			for(int j = 0; j < columnLimit; ++j) {
				BillFormCell2 cell = this.getCell(i, j);
				this.setValueAt("" + label, i, j);
				cell.locked = false;
			}

			++label;
		}

	}

	/**
	 * Each column right of the left band gets a column id from FieldKeyUtil, counting from 0, in
	 * every header row, and those cells are made not editable.
	 */
	public void fillFixedRowLabel() {
		int label = 0;
		int headerRows = Math.max(this.fixedRowCount, this.freezeTopRowCount);
		int headerColumns = Math.max(this.fixedColumnCount, this.freezeLeftColumnCount);
		int columnCount = this.columns.size();
		int rowLimit = Math.min(headerRows, this.rows.size());
		int columnLimit = Math.min(headerColumns, columnCount);

		for(int i = columnLimit; i < columnCount; ++i) {
			for(int j = 0; j < rowLimit; ++j) {
				BillFormCell2 cell = this.getCell(j, i);
				this.setValueAt(this.GetColID(label), j, i);
				cell.locked = false;
			}

			++label;
		}

	}

	/**
	 * Changes to embeddables mark the model modified.
	 */
	public void addEmbeddable(IGridEmbeddable embeddable) {
		this.embeddables.add(embeddable);
		this.setModifiedFlag(true);
	}

	public void clearEmbeddable() {
		this.embeddables.clear();
		this.setModifiedFlag(true);
		this.selectedEmbeddable = null;
	}

	public int getEmbeddableCount() {
		return this.embeddables.size();
	}

	public IGridEmbeddable getEmbeddable(int index) {
		return (IGridEmbeddable)this.embeddables.get(index);
	}

	public void setSelectedEmbeddable(IGridEmbeddable embeddable) {
		this.selectedEmbeddable = embeddable;
	}

	public IGridEmbeddable getSelectedEmbeddable() {
		return this.selectedEmbeddable;
	}

	/**
	 * Removing the selected embeddable also clears the selection.
	 */
	public void removeEmbeddable(IGridEmbeddable embeddable) {
		this.embeddables.remove(embeddable);
		if (this.selectedEmbeddable == embeddable) {
			this.selectedEmbeddable = null;
		}

		this.setModifiedFlag(true);
	}

	/**
	 * These style setters create the row's cells if needed and dereference the cell, so the
	 * indexes must be in range.
	 */
	public void setCellFont(int rowIndex, int columnIndex, Font font) {
		this.getCell(rowIndex, columnIndex).setFont(this, font);
	}

	public void setCellForeColor(int rowIndex, int columnIndex, Color color) {
		this.getCell(rowIndex, columnIndex).setForeColor(this, color);
	}

	public void setCellBackColor(int rowIndex, int columnIndex, Color color) {
		this.getCell(rowIndex, columnIndex).setBackColor(this, color);
	}

	public boolean setCellValueAt(int rowIndex, int columnIndex, BillFormColumn2 column, BillFormCell2 cell, Object value, String caption, boolean check, Object extra) {
		return this.setCellValueAt(rowIndex, columnIndex, column, cell, value, caption, check, true, extra);
	}

	/**
	 * setCellValue does the conversion and its own notifications; with dispatch set, a change is
	 * also sent to the data listeners through dispatchDataChanged.
	 */
	public boolean setCellValueAt(int rowIndex, int columnIndex, BillFormColumn2 column, BillFormCell2 cell, Object value, String caption, boolean check, boolean dispatch, Object extra) {
		boolean changed;
		if ((changed = this.setCellValue(rowIndex, columnIndex, cell, column, value, caption, check, extra)) && dispatch) {
			this.dispatchDataChanged(rowIndex, columnIndex);
		}

		return changed;
	}

	public boolean setCellValueAt(int rowIndex, int columnIndex, Object value, String caption, boolean check) {
		return this.setCellValueAt(rowIndex, columnIndex, value, caption, check, true);
	}

	/**
	 * Looks up the cell, creating the row's cells if needed, and the column, then writes without
	 * extra data.
	 */
	public boolean setCellValueAt(int rowIndex, int columnIndex, Object value, String caption, boolean check, boolean dispatch) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		return this.setCellValueAt(rowIndex, columnIndex, column, cell, value, caption, check, dispatch, null);
	}

	/**
	 * Empties rows, the pre-sort list, columns and embeddables, and invalidates link lines.
	 */
	public void clear() {
		this.rows.clear();
		if (this.originalRows != null) {
			this.originalRows.clear();
		}

		this.columns.clear();
		this.embeddables.clear();
		this.selectedEmbeddable = null;
		this.linkLineValid = false;
	}

	public void setRowChecked(int rowIndex, boolean checked) {
		((BillFormRow2)this.rows.get(rowIndex)).setChecked(checked);
	}

	public boolean isRowChecked(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).isChecked();
	}

	public void setRowBackColor(int rowIndex, Color color) {
		((BillFormRow2)this.rows.get(rowIndex)).setBackColor(color);
	}

	public Color getRowBackColor(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).getBackColor();
	}

	public void setRowForeColor(int rowIndex, Color color) {
		((BillFormRow2)this.rows.get(rowIndex)).setForeColor(color);
	}

	public Color getRowForeColor(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).getForeColor();
	}

	public void setRowIcon(int rowIndex, Icon icon) {
		((BillFormRow2)this.rows.get(rowIndex)).setIcon(icon);
	}

	public IconInfo getRowIcon(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).getIcon();
	}

	/**
	 * Picks the icon by index from the shared tree icon set.
	 */
	public void setRowIcon(int rowIndex, int iconIndex) {
		this.setRowIcon(rowIndex, BillGridTreeIcon.getInstance().getIcon(iconIndex));
	}

	/**
	 * Index of the rightmost visible column, or -1 when none is visible.
	 */
	public int getLastVisibleColumnIndex() {
		int size = this.columns.size();

		for(int i = size - 1; i >= 0; --i) {
			if (((BillFormColumn2)this.columns.get(i))._visible) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Reuses the existing Dimension when there is one, so callers holding the result of
	 * getPageSize see the change.
	 */
	public void setPageSize(int width, int height) {
		if (this.pageSize == null) {
			this.pageSize = new Dimension(width, height);
		} else {
			this.pageSize.setSize(width, height);
		}

	}

	public Dimension getPageSize() {
		return this.pageSize;
	}

	public void setPageOrientation(int orientation) {
		this.pageOrientation = orientation;
	}

	public int getPageOrientatioin() {
		return this.pageOrientation;
	}

	/**
	 * Insets.set takes top, left, bottom, right, which matches the parameter order.
	 */
	public void setPageMargin(int top, int left, int bottom, int right) {
		this.pageMargin.set(top, left, bottom, right);
	}

	public Insets getPageMargin() {
		return this.pageMargin;
	}

	/**
	 * Multiplies by 254/72 and truncates toward zero, so 72 gives 254 and 10 gives 35.
	 */
	public int printPixelToMM(double pixel) {
		return (new Double(pixel * 254.0D / 72.0D)).intValue();
	}

	public IUnitType getColumnType(int columnIndex) {
		return ((BillFormColumn2)this.columns.get(columnIndex)).getInternalType();
	}

	public void setUndefinedTree(int rowIndex, boolean undefined) {
		((BillFormRow2)this.rows.get(rowIndex)).setUndefinedTree(undefined);
	}

	public boolean isUndefinedTree(int rowIndex) {
		return ((BillFormRow2)this.rows.get(rowIndex)).isUndefinedTree();
	}

	public BillFormCell2 getMergeHeadCell(int rowIndex, int columnIndex) {
		return this.getMergeHeadCell(rowIndex, columnIndex, (CellID)null);
	}

	/**
	 * A non-head merge cell is redirected to its head through the stored offsets, and when id is
	 * given it receives the head's coordinates. Null when the starting cell is out of range.
	 */
	public BillFormCell2 getMergeHeadCell(int rowIndex, int columnIndex, CellID id) {
		BillFormCell2 cell;
		if ((cell = this.getCell(rowIndex, columnIndex)) == null) {
			return null;
		} else {
			BillFormMergeInfo mergeInfo;
			int headRow;
			int headColumn;
			if ((mergeInfo = cell.getMergeInfo()) != null && !mergeInfo.isMergedHead()) {
				headRow = rowIndex - mergeInfo.getMergedRowFlag();
				headColumn = columnIndex - mergeInfo.getMergedColumnFlag();
				cell = this.getCell(headRow, headColumn);
			} else {
				headRow = rowIndex;
				headColumn = columnIndex;
			}

			if (id != null) {
				id.rowIndex = headRow;
				id.columnIndex = headColumn;
			}

			return cell;
		}
	}

	/**
	 * True when no other focusable cell lies in the rectangle from (rowIndex, columnIndex) to the
	 * last row and column. The break ends only the inner loop, so later rows are still checked,
	 * but the result stays false once one is found.
	 */
	public boolean isLastTraversalCell(int rowIndex, int columnIndex) {
		int rowCount = this.getRowCount();
		int columnCount = this.getColumnCount();
		boolean last = true;

		for(int i = rowIndex; i < rowCount; ++i) {
			for(int j = columnIndex; j < columnCount; ++j) {
				if ((i != rowIndex || j != columnIndex) && this.isCellFocusableInNav(i, j)) {
					last = false;
					break;
				}
			}
		}

		return last;
	}

	/**
	 * Steps in row-major order. From (-1, -1) it starts at (0, 0); otherwise it moves right, then
	 * to column 0 of the next row. After the last cell it wraps to (0, 0), sets wrapped, and
	 * returns null unless wrapping is allowed. It stops at the first focusable cell or on
	 * returning to the start; in a 2x3 grid starting from (0, 2), the first candidate is (1, 0).
	 * An exception from a focus check is printed and that cell is skipped.
	 */
	public CellID getNextTraversalCell(int rowIndex, int columnIndex, boolean wrap, RefParameter wrapped) {
		CellID id = new CellID(-1, -1);
		wrapped.setValue(false);
		int rowCount = this.getRowCount();
		int columnCount = this.getColumnCount();
		int row = rowIndex;
		int column = columnIndex;
		boolean done = false;
		boolean found = false;

		while(!done) {
			if (column == -1 && row == -1) {
				column = 0;
				row = 0;
			} else if (column < columnCount - 1) {
				++column;
			} else if (row < rowCount - 1) {
				++row;
				column = 0;
			} else {
				row = 0;
				column = 0;
				wrapped.setValue(true);
				if (!wrap) {
					return null;
				}

				if (rowIndex == -1 && columnIndex == -1) {
					done = true;
				}
			}

			try {
				if (this.isCellFocusableInNav(row, column)) {
					found = true;
					done = true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (row == rowIndex && column == columnIndex) {
				done = true;
			}
		}

		if (found) {
			id.setCellID(row, column);
			return id;
		} else {
			return null;
		}
	}

	/**
	 * Type keys are lower-cased on both put and get, so lookups ignore case.
	 */
	public void putType(String key, IUnitType type) {
		this.types.put(key.toLowerCase(), type);
	}

	public IUnitType getType(String key) {
		return (IUnitType)this.types.get(key.toLowerCase());
	}

	/**
	 * Changes the column's shared type, which affects every cell without a type of its own.
	 */
	public void setColumnHAlignment(int columnIndex, EnumAlignment alignment) {
		BillFormColumn2 column = this.getColumnByIndex(columnIndex);
		IUnitType type;
		if ((type = column.getInternalType()) != null) {
			type.setEnumHorizontalAlignment(alignment);
		}

	}

	/**
	 * Gives the cell its own type first, so the alignment applies to this cell only.
	 */
	public void setCellHAlignment(int rowIndex, int columnIndex, EnumAlignment alignment) {
		IUnitType type = this.createCellInternalType(rowIndex, columnIndex);
		if (type != null) {
			type.setEnumHorizontalAlignment(alignment);
		}

	}

	public void setCellVAlignment(int rowIndex, int columnIndex, EnumAlignment alignment) {
		IUnitType type = this.createCellInternalType(rowIndex, columnIndex);
		if (type != null) {
			type.setEnumVerticalAlignment(alignment);
		}

	}

	public void setCellMergeInfo(int rowIndex, int columnIndex, BillFormMergeInfo mergeInfo) {
		this.getCell(rowIndex, columnIndex).setMergeInfo(mergeInfo);
	}

	public BillFormMergeInfo getCellMergeInfo(int rowIndex, int columnIndex) {
		return this.getCell(rowIndex, columnIndex).getMergeInfo();
	}

	/**
	 * Clears the stored link-line level of every row.
	 */
	public void clearAllLinkLine() {
		Iterator iterator = this.rows.iterator();

		while(iterator.hasNext()) {
			BillFormRow2 row = (BillFormRow2)iterator.next();
			row.clearLinkLineLevel();
		}

	}

	public boolean isLinkLineValid() {
		return this.linkLineValid;
	}

	public void setLinkLineValid(boolean valid) {
		this.linkLineValid = valid;
	}

	public void setModifiedFlag(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return this.modified;
	}

	/**
	 * Rows and columns serve as their own layout contexts.
	 */
	public IColumnLayoutContext getColumnLayoutContext(int columnIndex) {
		return (IColumnLayoutContext)this.columns.get(columnIndex);
	}

	public IRowLayoutContext getRowLayoutContext(int rowIndex) {
		return (IRowLayoutContext)this.rows.get(rowIndex);
	}

	public boolean isHorizontalScrollEnabled() {
		return ROW_LAYOUT != null ? ROW_LAYOUT.isHorizontalScrollEnabled() : true;
	}

	public void calcRowLayout() {
		if (this.ROW_LAYOUT != null) {
			this.ROW_LAYOUT.fireColumnChanged();
		}

	}

	public void setRowLayout(IRowLayout layout) {
		ROW_LAYOUT = layout;
	}

	/**
	 * Lays rows top-down from 0: each row takes the running top and returns the height added to
	 * it.
	 */
	public void revalidateRowLayout() {
		int top = 0;
		Iterator iterator = this.rows.iterator();

		while(iterator.hasNext()) {
			BillFormRow2 row = (BillFormRow2)iterator.next();
			top += row.revalidateLayoutHeight(top);
		}

	}

	public Object getColumnMetaData(int columnIndex) {
		return ((BillFormColumn2)this.columns.get(columnIndex)).metaData;
	}

	/**
	 * Per-row metadata for the column wins over the column's own.
	 */
	public Object getColumnMetaData(int rowIndex, int columnIndex) {
		Object metaData;
		if ((metaData = this.getOtherColumnMetaData(rowIndex, columnIndex)) != null) {
			return metaData;
		} else {
			return ((BillFormColumn2)this.columns.get(columnIndex)).metaData;
		}
	}

	public void setColumnMetaData(int columnIndex, Object metaData) {
		((BillFormColumn2)this.columns.get(columnIndex)).setMetaData(metaData);
	}

	/**
	 * Only the first flag is stored; the second is not read.
	 */
	public void setSpreadInfo(boolean spreadMode, boolean unused) {
		this.spreadMode = spreadMode;
	}

	/**
	 * keys lists column keys in their new order and must contain every column's key exactly as
	 * stored, in lower case; otherwise unboxing a missing entry throws NullPointerException. With
	 * columns a, b, c and keys c, a, b, the new order is c, a, b and old-to-new maps 0 to 1, 1 to
	 * 2 and 2 to 0. Bounds are rebuilt from 0 with hidden columns taking no width, and each row
	 * remaps its per-column keys through old-to-new.
	 */
	public void adjustColumnOrder(ArrayList keys) {
		TreeMap keyOrder = new TreeMap();
		int order = 0;
		Iterator keyIterator = keys.iterator();

		while(keyIterator.hasNext()) {
			Object key = keyIterator.next();
			keyOrder.put(key, order);
			++order;
		}

		TreeMap oldToNew = new TreeMap();
		TreeMap newToOld = new TreeMap();
		Iterator columnIterator = this.columns.iterator();
		int oldIndex = 0;

		while(columnIterator.hasNext()) {
			BillFormColumn2 column = (BillFormColumn2)columnIterator.next();
			int newIndex = (Integer)keyOrder.get(column.key);
			oldToNew.put(oldIndex, newIndex);
			newToOld.put(newIndex, oldIndex);
			++oldIndex;
		}

		int size = this.columns.size();
		ArrayList oldColumns = this.columns;
		this.columns = new ArrayList();
		int left = 0;

		for(int i = 0; i < size; ++i) {
			BillFormColumn2 column = (BillFormColumn2)oldColumns.get((Integer)newToOld.get(i));
			column.modelIndex = i;
			this.columns.add(column);
			column._defLeft = left;
			left += column.isVisible() ? column._width : 0;
			column.defRight = left;
		}

		Iterator rowIterator = this.rows.iterator();

		while(rowIterator.hasNext()) {
			BillFormRow2 row = (BillFormRow2)rowIterator.next();
			row.adjustColumnKey(oldToNew, this.otherColumnsByKey);
		}

	}

	/**
	 * The flag is stored in the column's resizable field, which isCellEditable uses as the default
	 * for cells without their own lock.
	 */
	public void setColumnEnabled(int columnIndex, boolean columnEnabled) {
		this.modified = true;
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		column.resizable = columnEnabled;
		this.fireColumnEnableChanged(columnIndex);
	}

	/**
	 * Releases the column types and rows, then the shared empty-label and recycled types after
	 * turning their shared flag off, and frees the disk cache by its path when caching is on.
	 */
	public void clearRef() {
		Iterator iterator = this.columns.iterator();

		while(iterator.hasNext()) {
			BillFormColumn2 column = (BillFormColumn2)iterator.next();
			if (column.internalType != null) {
				column.internalType.clearRef();
			}
		}

		iterator = this.rows.iterator();

		while(iterator.hasNext()) {
			BillFormRow2 row = (BillFormRow2)iterator.next();
			row.clearRef();
		}

		if (this.emptyLabelType != null) {
			this.emptyLabelType.setSharedType(false);
			this.emptyLabelType.clearRef();
		}

		iterator = this.recycledTypes.values().iterator();

		while(iterator.hasNext()) {
			IUnitType type = (IUnitType)iterator.next();
			type.setSharedType(false);
			type.clearRef();
		}

		if (this.useCache) {
			CacheUtil.release(this.cache.path);
		}

	}

	/**
	 * The cell's own type only, without falling back to the column's.
	 */
	public IUnitType getCellInternalUnitType(int rowIndex, int columnIndex) {
		BillFormCell2 cell;
		return (cell = this.getCell(rowIndex, columnIndex)) == null ? null : cell.getInternalType();
	}

	/**
	 * The cell's own type when set, else its column's; null for a null cell.
	 */
	public IUnitType getCellUnitType(BillFormCell2 cell, BillFormColumn2 column) {
		if (cell == null) {
			return null;
		} else {
			IUnitType type;
			return (type = cell.getInternalType()) != null ? type : column.getInternalType();
		}
	}

	public IUnitType getCellUnitType(int rowIndex, int columnIndex) {
		return this.getCellUnitType(this.getCell(rowIndex, columnIndex), (BillFormColumn2)this.columns.get(columnIndex));
	}

	/**
	 * A null type restores the column type. The cell's data passes through
	 * resetUnitDataIfTypeChanged with the old and new effective types, and the row is marked not
	 * cacheable. In web-mid mode the model is flagged modified.
	 */
	public void setCellInternalType(int rowIndex, int columnIndex, IUnitType type) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		IUnitType oldType = this.getCellUnitType(cell, column);
		cell.setInternalType(type);
		IUnitType newType;
		if ((newType = this.getCellUnitType(cell, column)) != null) {
			cell.resetUnitDataIfTypeChanged(oldType, newType);
		}

		row.setCacheable(false);
		if (App.isWebMid()) {
			this.setModifiedFlag(true);
		}

	}

	/**
	 * Installs a new type of the given control type on the cell in every case and returns it.
	 */
	public IUnitType setCellInternalType(int rowIndex, int columnIndex, EControlType controlType) {
		BillFormRow2 row = (BillFormRow2)this.rows.get(rowIndex);
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		IUnitType oldType = this.getCellUnitType(rowIndex, columnIndex);
		IUnitType newType = UnitFactory.getInstance().newUnitType2(controlType, true, false);
		cell.setInternalType(newType);
		cell.resetUnitDataIfTypeChanged(oldType, newType);
		row.setCacheable(false);
		if (App.isWebMid()) {
			this.setModifiedFlag(true);
		}

		return newType;
	}

	/**
	 * The normal listener is bound to this cell before the switch, so dictionary lookups see the
	 * right coordinates. After conversion the value is stored without checking and a change is
	 * dispatched to the data listeners. The bill form listener then hears unitChanged with -1 as
	 * first argument. Any exception is rethrown unchanged.
	 */
	public void changeAndSetData(int rowIndex, int columnIndex, Object value, String caption) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		this.changeAndSetData(rowIndex, columnIndex, this.getCell(rowIndex, columnIndex), column, value, caption);
	}

	public void changeAndSetData(int rowIndex, int columnIndex, BillFormCell2 cell, BillFormColumn2 column, Object value, String caption) {
		try {
			IUnitType type = this.getCellUnitType(cell, column);
			this.prepareNormalListener(rowIndex, columnIndex, cell);
			switch(type.getTypeEnumValue()) {
				case 5:
					// combo box: the value is given as an item caption
					if (value != null) {
						IUnitCombobox combobox = (IUnitCombobox)type;
						int itemIndex = combobox.getItemIndexByCaption(value.toString());
						value = combobox.getItemValue(itemIndex);
					}
					break;
				case 8:
					// dictionary: the value is given as a code
					IUnitDict dict = (IUnitDict)type;
					if (value != null) {
						int id = dict.findIDFromCode(this.normalCellListener, (String)value);
						value = id;
					}
					break;
				default:
					break;
			}

			if (this.setCellValueAt(rowIndex, columnIndex, value, caption, false, true)) {
				if (this.billFormListener != null) {
					this.billFormListener.unitChanged(-1, rowIndex, columnIndex);
				}

				this.setModifiedFlag(true);
			}

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Convenience form that looks up the cell, creating the row's cells if needed, and the column.
	 */
	public boolean setCellValue(int rowIndex, int columnIndex, Object value, String caption, boolean check) throws Throwable {
		return this.setCellValue(rowIndex, columnIndex, this.getCell(rowIndex, columnIndex), (BillFormColumn2)this.columns.get(columnIndex), value, caption, check, null);
	}

	/**
	 * A type flagged as dynamic per cell is cloned onto the cell before the first write, so the
	 * value lives against the cell's private copy. The normal listener is bound to this cell, then
	 * the type converts and stores the value and reports whether it changed. Only a change
	 * notifies the internal and web listeners and marks the model modified; exceptions are
	 * rethrown unchanged.
	 */
	public boolean setCellValue(int rowIndex, int columnIndex, BillFormCell2 cell, BillFormColumn2 column, Object value, String caption, boolean check, Object extra) {
		try {
			IUnitType type = this.getCellUnitType(cell, column);
			if (type.isDynamic4Cell() && cell.getInternalType() == null) {
				cell.setInternalType(type.cloneType());
				type = cell.getInternalType();
			}

			IUnitData data = cell.ensureUnitData(type);
			this.prepareNormalListener(rowIndex, columnIndex, cell);
			boolean changed;
			if (changed = type.checkAndSetData(this.normalCellListener, value, caption, data, check, null, extra)) {
				if (this.internalGridListener != null) {
					this.internalGridListener.fireCellDataChanged(rowIndex, columnIndex);
				}

				this.fireDataChanged(rowIndex, columnIndex);
				this.setModifiedFlag(true);
			}

			return changed;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Only dictionary cells have filter data; other cells give null.
	 */
	public IFilterData getCellFilterData(int rowIndex, int columnIndex) {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		IUnitType type = this.getCellUnitType(cell, (BillFormColumn2)this.columns.get(columnIndex));
		IFilterData filterData = null;
		this.prepareNormalListener(rowIndex, columnIndex, cell);
		if (type.getControlType() == EControlType.etDICTIONARY) {
			filterData = ((UnitDict)type).resolveFilter(this.normalCellListener);
		}

		return filterData;
	}

	/**
	 * Writes the caption directly, bypassing the type's conversion, and notifies only the web
	 * listener; the model is not flagged modified.
	 */
	public void setCaptionAt(String caption, int rowIndex, int columnIndex) {
		IUnitData data = this.getCell(rowIndex, columnIndex).ensureUnitData(this.getCellUnitType(rowIndex, columnIndex));
		data.setCaption(caption);
		this.fireDataChanged(rowIndex, columnIndex);
	}

	public void setExtendCaptionAt(String caption, int rowIndex, int columnIndex) {
		IUnitData data = this.getCell(rowIndex, columnIndex).ensureUnitData(this.getCellUnitType(rowIndex, columnIndex));
		data.setExtendCaption(caption);
		this.fireDataChanged(rowIndex, columnIndex);
	}

	/**
	 * Both cell listeners are single shared objects, so binding one to a cell changes what any
	 * earlier holder of it sees.
	 */
	public void prepareEditingListener(int rowIndex, int columnIndex, BillFormCell2 cell) {
		this.editingCellListener.setRowIndex(rowIndex);
		this.editingCellListener.setColumnIndex(columnIndex);
		this.editingCellListener.setCell(cell);
	}

	public void prepareNormalListener(int rowIndex, int columnIndex, BillFormCell2 cell) {
		bindCellListener(rowIndex, columnIndex, cell, this.normalCellListener);
	}

	private static void bindCellListener(int rowIndex, int columnIndex, BillFormCell2 cell, IGridCellListener listener) {
		listener.setRowIndex(rowIndex);
		listener.setColumnIndex(columnIndex);
		listener.setCell(cell);
	}

	/**
	 * Uses a fresh adapter, leaving the shared normal listener bound where it was, and lets the
	 * cell's type prepare its environment.
	 */
	public void prepareNormalEnv(int rowIndex, int columnIndex) throws Throwable {
		BillFormCell2 cell = this.getCell(rowIndex, columnIndex);
		GridCellListenerAdapter listener = new GridCellListenerAdapter(this, this);
		bindCellListener(rowIndex, columnIndex, cell, listener);
		IUnitType type;
		if ((type = this.getCellUnitType(rowIndex, columnIndex)) != null) {
			type.prepareEnv(listener);
		}

	}

	public IUnitListener getCellListener4Editing() {
		return this.editingCellListener;
	}

	public IUnitListener getCellListener4Editing(int rowIndex, int columnIndex, BillFormCell2 cell) {
		this.prepareEditingListener(rowIndex, columnIndex, cell);
		return this.editingCellListener;
	}

	public IUnitListener getCellListener() {
		return this.normalCellListener;
	}

	public IUnitListener getCellListener(int rowIndex, int columnIndex, BillFormCell2 cell) {
		this.prepareNormalListener(rowIndex, columnIndex, cell);
		return this.normalCellListener;
	}

	/**
	 * Plain counter; this class only adjusts it and never reads it.
	 */
	public void increaseMemoryRowCount() {
		++this.memoryRowCount;
	}

	public void increaseMemoryRowCount(int count) {
		this.memoryRowCount += count;
	}

	public void decreaseMemoryRowCount() {
		--this.memoryRowCount;
	}

	public void decreaseMemoryRowCount(int count) {
		this.memoryRowCount -= count;
	}

	public void resetMemoryRowCount() {
		this.memoryRowCount = 0;
	}

	/**
	 * Returns null for -1 or an index past the end, and loads a cached row from disk before
	 * returning it. Other negative indexes are not screened.
	 */
	public BillFormRow2 getRowByIndexForData(int rowIndex) {
		if (rowIndex < this.rows.size() && rowIndex != -1) {
			BillFormRow2 row;
			if ((row = (BillFormRow2)this.rows.get(rowIndex)).isCached()) {
				this.fireCacheEvent(rowIndex, rowIndex);
			}

			return row;
		} else {
			return null;
		}
	}

	/**
	 * The cache is created and opened once, on the first enable; disabling drops the reference.
	 */
	public void setUseCache(boolean useCache, String cacheName) {
		this.useCache = useCache;
		if (useCache) {
			if (this.cache == null) {
				this.cache = new DiskRecordCache(cacheName, this);
				this.cache.open();
			}
		} else {
			this.cache = null;
		}

	}

	public boolean isUseCache() {
		return this.useCache;
	}

	public void decreaseInMemoryRecordCount() {
		--this.inMemoryRecordCount;
	}

	/**
	 * Rows serve as the cache's records.
	 */
	public ICacheableRecord getCacheableRecord(int index) {
		return (ICacheableRecord)this.rows.get(index);
	}

	public int getInMemoryRecordCount() {
		return this.inMemoryRecordCount;
	}

	public int getRecordCount() {
		return this.rows.size();
	}

	public int getRowCount() {
		return this.rows.size();
	}

	public void increaseInMemoryRecordCount() {
		++this.inMemoryRecordCount;
	}

	/**
	 * Lets the cache evict rows based on the in-memory count.
	 */
	public void fireCacheIfNeeded() {
		if (this.cache != null) {
			this.cache.evictIfOver(this.inMemoryRecordCount);
		}

	}

	public IUnitType getEmptyLabelType() {
		if (this.emptyLabelType == null) {
			this.emptyLabelType = UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false);
			this.emptyLabelType.setSharedType(true);
		}

		return this.emptyLabelType;
	}

	public IUnitType getRecyledType(String key) {
		return (IUnitType)this.recycledTypes.get(key);
	}

	public void putRecyledType(String key, IUnitType type) {
		type.setSharedType(true);
		this.recycledTypes.put(key, type);
	}

	/**
	 * Needs caching enabled, since cache is null otherwise.
	 */
	public void loadFromCache(int rowIndex) {
		this.cache.loadRecords(rowIndex);
	}

	/**
	 * Loads from the cache at the first cached row in the range and returns; how many rows one
	 * load brings back is decided by the cache.
	 */
	public void fireCacheEvent(int fromIndex, int toIndex) {
		for(int i = fromIndex; i <= toIndex; ++i) {
			BillFormRow2 row = (BillFormRow2)this.rows.get(i);
			if (row.isCached()) {
				this.loadFromCache(i);
				return;
			}
		}

	}

	/**
	 * Rewinds each storage block to its base offset with 1048576 remaining, and clears the slot
	 * map.
	 */
	public void resetCache() {
		if (this.useCache) {
			DiskRecordCache recordCache = this.cache;
			Iterator iterator = recordCache.blocks.iterator();

			while(iterator.hasNext()) {
				SegmentAllocator block = (SegmentAllocator)iterator.next();
				block.allocated = block.baseOffset;
				block.remaining = 1048576;
			}

			recordCache.slotMap.clear();
		}

	}

	/**
	 * Rows whose bookmark marks a fixed row or a subtotal use per-row metadata; other rows use the
	 * column's.
	 */
	public Object getCellMetaData(int rowIndex, int columnIndex) {
		BKBookmark bookmark;
		return (bookmark = this.getRowByIndex(rowIndex).bookmark) != null && (bookmark.isFixRow() || bookmark.isSubTotal()) ? this.getOtherColumnMetaData(rowIndex, columnIndex) : this.getColumnMetaData(columnIndex);
	}

	public void setReverseShiftSelect(boolean reverse) {
		this.reverseShiftSelect = reverse;
	}

	public boolean isReverseShiftSelect() {
		return this.reverseShiftSelect;
	}

	public int getSortColumnIndex() {
		return this.sortColumnIndex;
	}

	public boolean isDesc() {
		return this.desc;
	}

	/**
	 * Forgets the sort without restoring the row order; resetSort is the method that restores it.
	 */
	public void clearSort() {
		this.setSortColumnIndex(-1);
		this.originalRows = null;
	}

	/**
	 * The flag is stored in the column's dirty field.
	 */
	public void setSortColumn(int columnIndex, boolean sortColumn) {
		BillFormColumn2 column = this.getColumnByIndex(columnIndex);
		column.dirty = sortColumn;
	}

	public boolean isSortColumn(int columnIndex) {
		BillFormColumn2 column = this.getColumnByIndex(columnIndex);
		return column.dirty;
	}

	/**
	 * Puts rows back in their pre-sort order, then relays only the body between the top band and
	 * the frozen bottom rows. Layout starts at the bottom of the last header row and uses defined
	 * heights. The sort index is cleared either way.
	 */
	public void resetSort() {
		if (this.originalRows != null) {
			this.rows.clear();
			this.rows.addAll(this.originalRows);
			this.originalRows.clear();
			int topCount = Math.max(this.getFixedRowCount(), this.getFreezeTopRowCount());
			int bottomCount = this.getFreezeBottomRowCount();
			int end = this.getRowCount() - bottomCount;
			int top = 0;
			if (topCount > 0 && topCount < end) {
				top = ((BillFormRow2)this.rows.get(topCount - 1))._bottom;
			}

			for(int i = topCount; i < end; ++i) {
				BillFormRow2 row = (BillFormRow2)this.rows.get(i);
				row._top = top;
				if (row.isVisible()) {
					row._bottom = top + row.getDefHeight();
					top += row.getDefHeight();
				} else {
					row._bottom = top;
				}

				row.setRowIndex(i);
			}

			this.fireCellAllDataChanged();
		}

		this.setSortColumnIndex(-1);
	}

	/**
	 * Dynamic data is loaded first so every row has values to compare, and the pre-sort order is
	 * captured once, on the first sort. Only body rows between the top band and the bottom rows
	 * are reordered. With no frozen bottom rows, every row below the top band whose type is 1 or 3
	 * is counted, and that many rows are held back from the end. With 10 rows, 1 header row and 2
	 * held back, rows 1 to 7 are sorted.
	 */
	public void sortByComparator(Comparator comparator) {
		this.loadAllDynamicData();
		if (this.originalRows == null) {
			this.originalRows = new ArrayList();
			this.originalRows.addAll(this.rows);
		}

		ArrayList sortedRows = new ArrayList();
		int topCount = Math.max(this.getFixedRowCount(), this.getFreezeTopRowCount());
		int bottomCount = this.getFreezeBottomRowCount();
		int rowCount = this.getRowCount();
		if (bottomCount == 0) {
			for(int i = rowCount - 1; i >= topCount; --i) {
				int rowType = ((BillFormRow2)this.rows.get(i)).getRowType();
				if (rowType == 1 || rowType == 3) {
					++bottomCount;
				}
			}
		}

		int end = rowCount - bottomCount;

		for(int i = topCount; i < end; ++i) {
			sortedRows.add((BillFormRow2)this.rows.get(i));
		}

		// Collections.sort is stable, so rows that compare equal keep their relative order.
		Collections.sort(sortedRows, comparator);
		int listIndex = 0;
		int top = 0;
		if (topCount > 0 && topCount < end) {
			top = ((BillFormRow2)this.rows.get(topCount - 1))._bottom;
		}

		// Sorted rows are written back into the same slots with new indexes and with bounds laid
		// from the top band's bottom; hidden rows take zero height.
		for(int i = topCount; i < end; ++i) {
			BillFormRow2 row = (BillFormRow2)sortedRows.get(listIndex);
			row.setRowIndex(i);
			row._top = top;
			if (row.isVisible()) {
				row._bottom = top + row.getDefHeight();
				top += row.getDefHeight();
			} else {
				row._bottom = top;
			}

			this.rows.set(i, row);
			++listIndex;
		}

		this.fireCellAllDataChanged();
	}

	/**
	 * Skips the work when already sorted by this column in this direction. The sort index is set
	 * after sorting, so the pre-sort list built by sortByComparator is kept.
	 */
	public void sortByColumn(int columnIndex, boolean desc) {
		if (this.sortColumnIndex != columnIndex || this.desc != desc) {
			this.sortByComparator(new RowCellComparator(this, columnIndex, desc));
			this.setSortColumnIndex(columnIndex);
			this.desc = desc;
		}

	}

	/**
	 * Does not set a sort column index; the kept pre-sort list still makes checkSortState report a
	 * sorted grid.
	 */
	public void sortByColumnSet(int[] columnIndexes, boolean[] descs) {
		this.sortByComparator(new RowComparator(this, columnIndexes, descs));
	}

	/**
	 * Swaps the columns, their model indexes and each row's cells, and moves the sort index along
	 * with its column. Bounds are then relaid between the two positions, starting from the right
	 * edge of the column before them and covering visible columns only. Columns a at 0-50 and b at
	 * 50-80 become b at 0-30 and a at 30-80.
	 */
	public void swapColumn(int columnIndex1, int columnIndex2) {
		int first = Math.min(columnIndex1, columnIndex2);
		int second = Math.max(columnIndex1, columnIndex2);
		BillFormColumn2 firstColumn = (BillFormColumn2)this.columns.get(first);
		BillFormColumn2 secondColumn = (BillFormColumn2)this.columns.get(second);
		this.columns.set(first, secondColumn);
		this.columns.set(second, firstColumn);
		firstColumn.setModelIndex(second);
		secondColumn.setModelIndex(first);
		if (first == this.sortColumnIndex) {
			this.setSortColumnIndex(second);
		} else if (second == this.sortColumnIndex) {
			this.setSortColumnIndex(first);
		}

		Iterator iterator = this.rows.iterator();

		while(iterator.hasNext()) {
			BillFormRow2 row = (BillFormRow2)iterator.next();
			row.swapColumn(first, second);
		}

		int start = first;
		int end = second;
		if (first > second) {
			start = second;
			end = first;
		}

		int left = start > 0 ? this.getColumnRightMargin(start - 1) : 0;

		for(; start <= end; ++start) {
			BillFormColumn2 column;
			if ((column = (BillFormColumn2)this.columns.get(start)).isVisible()) {
				int right = left + column.getWidth();
				column._defLeft = left;
				column.defRight = right;
				column._width = right - left;
				left += column.getWidth();
			}
		}

	}

	/**
	 * For each chart embeddable, the data cube is reloaded and the chart recreated; a failure is
	 * logged and the next chart is tried. Returns true when any chart was rebuilt.
	 */
	public boolean rebuildChart() {
		boolean rebuilt = false;
		int count = this.getEmbeddableCount();

		for(int i = 0; i < count; ++i) {
			IGridEmbeddable embeddable;
			if ((embeddable = this.getEmbeddable(i)).getControlType() == EControlType.etCHART) {
				GridEmbeddedChart chart = (GridEmbeddedChart)embeddable;
				IChartDataCube dataCube = chart.getDataCube();

				try {
					dataCube.load();
					chart.chart = chart.chartCreator.crateChart(chart.chartType, chart.dataCube);
					rebuilt = true;
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
		}

		return rebuilt;
	}

	/**
	 * Only charts are searched, by key ignoring case; null when none matches.
	 */
	public IGridEmbeddable findEmbeddable(String key) {
		int count = this.getEmbeddableCount();

		for(int i = 0; i < count; ++i) {
			IGridEmbeddable embeddable;
			if ((embeddable = this.getEmbeddable(i)).getControlType() == EControlType.etCHART && key.equalsIgnoreCase(embeddable.getKey())) {
				return embeddable;
			}
		}

		return null;
	}

	/**
	 * Calls the bill form listener with -1; nothing happens without a listener.
	 */
	public void loadAllDynamicData() {
		if (this.billFormListener != null) {
			this.billFormListener.needAllDynamicData(-1);
		}

	}

	public void setExtendData(Object data) {
		this.extendData = data;
	}

	public Object getExtendData() {
		return this.extendData;
	}

	public void setRowType(int rowIndex, int rowType) {
		this.getRowByIndex(rowIndex).setRowType(rowType);
	}

	public int getRowType(int rowIndex) {
		return this.getRowByIndex(rowIndex).getRowType();
	}

	/**
	 * The flag is stored in the column's selected field.
	 */
	public void setColumnAutoValue(int columnIndex, boolean autoValue) {
		BillFormColumn2 column = (BillFormColumn2)this.columns.get(columnIndex);
		column.selected = autoValue;
	}

	/**
	 * The caption goes to the head of a merged block, and the web event names the head's
	 * coordinates.
	 */
	public void setCaptionAt(int rowIndex, int columnIndex, String caption) {
		CellID id = new CellID(rowIndex, columnIndex);
		BillFormCell2 headCell = this.getMergeHeadCell(rowIndex, columnIndex, id);
		headCell.ensureUnitData(this.getCellUnitType(id.rowIndex, id.columnIndex)).setCaption(caption);
		this.fireDataChanged(id.rowIndex, id.columnIndex);
		if (App.isWebMid()) {
			this.setModifiedFlag(true);
		}

	}

	/**
	 * Reads the caption from the merge head; an empty string when the head has no data.
	 */
	public String getCaptionAt(int rowIndex, int columnIndex) throws Throwable {
		BillFormCell2 headCell = this.getMergeHeadCell(rowIndex, columnIndex);
		IUnitData unitData = headCell.getUnitData();
		return unitData == null ? "" : unitData.getCaption();
	}

	/**
	 * The cell's effective type must be a dictionary, or the cast throws ClassCastException. When
	 * the cell has no type of its own, the column's type is changed.
	 */
	public void setCellItemKey(int rowIndex, int columnIndex, String itemKey) {
		IUnitDict dict = (IUnitDict)this.getCellUnitType(rowIndex, columnIndex);
		dict.setItemKey(itemKey);
		if (App.isWebMid()) {
			this.setModifiedFlag(true);
		}

	}

	public String getCellItemKey(int rowIndex, int columnIndex) {
		IUnitDict dict = (IUnitDict)this.getCellUnitType(rowIndex, columnIndex);
		return dict.getItemKey();
	}

	/**
	 * Only type values 5, cast to IUnitCombobox, and 20, cast to IUnitCheckListComboBox, carry a
	 * drop-item flag; other types give false.
	 */
	public boolean isColumnCmbInited(int columnIndex) {
		BillFormColumn2 column = this.getColumnByIndex(columnIndex);
		IUnitType type;
		if ((type = column.getInternalType()) != null) {
			int typeValue = type.getTypeEnumValue();
			if (typeValue == 5) {
				return ((IUnitCombobox)type).isDropItemsInited();
			}

			if (typeValue == 20) {
				return ((IUnitCheckListComboBox)type).isDropItemsInited();
			}
		}

		return false;
	}

	public void setColumnCmbInited(int columnIndex, boolean inited) {
		BillFormColumn2 column;
		IUnitType type;
		if ((column = this.getColumnByIndex(columnIndex)) != null && (type = column.getInternalType()) != null) {
			int typeValue = type.getTypeEnumValue();
			if (typeValue == 5) {
				((IUnitCombobox)type).setDropItemsInited(inited);
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			} else if (typeValue == 20) {
				((IUnitCheckListComboBox)type).setDropItemsInited(inited);
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			}
		}

	}

	/**
	 * A cell with its own type answers from that type alone, even when it is not a combo. The
	 * column type is consulted only when the cell has none and cellOnly is false.
	 */
	public boolean isCmbInited(int rowIndex, int columnIndex, boolean cellOnly) {
		if (this.getCell(rowIndex, columnIndex) != null) {
			IUnitType cellType;
			if ((cellType = this.getCellInternalUnitType(rowIndex, columnIndex)) != null) {
				int typeValue = cellType.getTypeEnumValue();
				if (typeValue == 5) {
					return ((IUnitCombobox)cellType).isDropItemsInited();
				}

				if (typeValue == 20) {
					return ((IUnitCheckListComboBox)cellType).isDropItemsInited();
				}
			} else {
				IUnitType columnType;
				if (!cellOnly && (columnType = this.getColumnType(columnIndex)) != null) {
					int typeValue = columnType.getTypeEnumValue();
					if (typeValue == 5) {
						return ((IUnitCombobox)columnType).isDropItemsInited();
					}

					if (typeValue == 20) {
						return ((IUnitCheckListComboBox)columnType).isDropItemsInited();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Same lookup rule as isCmbInited; in web-mid mode a change marks the model modified.
	 */
	public void setCmbInited(int rowIndex, int columnIndex, boolean inited, boolean cellOnly) {
		if (this.getCell(rowIndex, columnIndex) != null) {
			IUnitType cellType;
			if ((cellType = this.getCellInternalUnitType(rowIndex, columnIndex)) != null) {
				int typeValue = cellType.getTypeEnumValue();
				if (typeValue == 5) {
					((IUnitCombobox)cellType).setDropItemsInited(inited);
					if (App.isWebMid()) {
						this.setModifiedFlag(true);
					}
				} else if (typeValue == 20) {
					((IUnitCheckListComboBox)cellType).setDropItemsInited(inited);
					if (App.isWebMid()) {
						this.setModifiedFlag(true);
					}
				}
			} else {
				IUnitType columnType;
				if (!cellOnly && (columnType = this.getColumnType(columnIndex)) != null) {
					int typeValue = columnType.getTypeEnumValue();
					if (typeValue == 5) {
						((IUnitCombobox)columnType).setDropItemsInited(inited);
						if (App.isWebMid()) {
							this.setModifiedFlag(true);
						}
					} else if (typeValue == 20) {
						((IUnitCheckListComboBox)columnType).setDropItemsInited(inited);
						if (App.isWebMid()) {
							this.setModifiedFlag(true);
						}
					}
				}
			}
		}

	}

	/**
	 * Removes all items from the column's combo type, which every cell without its own type
	 * shares.
	 */
	public void clearColumnCmb(int columnIndex) {
		BillFormColumn2 column;
		IUnitType type;
		if ((column = this.getColumnByIndex(columnIndex)) != null && (type = column.getInternalType()) != null) {
			int typeValue = type.getTypeEnumValue();
			if (typeValue == 5) {
				((IUnitCombobox)type).removeAllItems();
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			} else if (typeValue == 20) {
				((IUnitCheckListComboBox)type).removeAllItems();
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			}
		}

	}

	/**
	 * Uses the effective type, so for a cell without its own type the column's items are cleared.
	 */
	public void clearCmb(int rowIndex, int columnIndex) {
		IUnitType type;
		if (this.getCell(rowIndex, columnIndex) != null && (type = this.getCellUnitType(rowIndex, columnIndex)) != null) {
			int typeValue = type.getTypeEnumValue();
			if (typeValue == 5) {
				((IUnitCombobox)type).removeAllItems();
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			} else if (typeValue == 20) {
				((IUnitCheckListComboBox)type).removeAllItems();
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			}
		}

	}

	/**
	 * addItem takes the caption before the value.
	 */
	public void appendColumnCmbItem(int columnIndex, String value, String caption) {
		BillFormColumn2 column;
		IUnitType type;
		if ((column = this.getColumnByIndex(columnIndex)) != null && (type = column.getInternalType()) != null) {
			int typeValue = type.getTypeEnumValue();
			if (typeValue == 5) {
				((IUnitCombobox)type).addItem(caption, value);
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			} else if (typeValue == 20) {
				((IUnitCheckListComboBox)type).addItem(caption, value);
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			}
		}

	}

	/**
	 * The effective type must be a dictionary. For a cell without a type of its own, the column's
	 * last value and caption are set.
	 */
	public void setCellDropValue(int rowIndex, int columnIndex, Object value, String caption) {
		IUnitDict dict = (IUnitDict)this.getCellUnitType(rowIndex, columnIndex);
		dict.setLastValue(value);
		dict.setLastCaption(caption);
		if (App.isWebMid()) {
			this.setModifiedFlag(true);
		}

	}

	public void setColumnDropValue(int columnIndex, Object value, String caption) {
		IUnitDict dict = (IUnitDict)this.getColumnType(columnIndex);
		dict.setLastValue(value);
		dict.setLastCaption(caption);
		if (App.isWebMid()) {
			this.setModifiedFlag(true);
		}

	}

	/**
	 * With ownType set, a cell lacking its own type first gets a clone of its effective type, so
	 * the item is added to this cell alone. Without ownType, the effective type, possibly the
	 * column's, receives the item.
	 */
	public void appendCmbItem(int rowIndex, int columnIndex, String value, String caption, boolean ownType) {
		BillFormCell2 cell;
		if ((cell = this.getCell(rowIndex, columnIndex)) != null) {
			IUnitType type;
			if (ownType) {
				IUnitType cellType;
				if ((type = cell.getInternalType()) == null && (cellType = this.getCellUnitType(rowIndex, columnIndex)) != null) {
					type = cellType.cloneType();
					cell.setInternalType(type);
					if (App.isWebMid()) {
						this.setModifiedFlag(true);
					}
				}
			} else {
				type = this.getCellUnitType(rowIndex, columnIndex);
			}

			if (type != null) {
				int typeValue = type.getTypeEnumValue();
				if (typeValue == 5) {
					((IUnitCombobox)type).addItem(caption, value);
					if (App.isWebMid()) {
						this.setModifiedFlag(true);
					}
				} else if (typeValue == 20) {
					((IUnitCheckListComboBox)type).addItem(caption, value);
					if (App.isWebMid()) {
						this.setModifiedFlag(true);
					}
				}
			}
		}

	}

	/**
	 * Column -1 reads the row's own error; otherwise the cell's, with null for an out-of-range
	 * cell.
	 */
	public String getGridError(int rowIndex, int columnIndex) {
		IBillFormErrorInfo errorInfo;
		if (columnIndex == -1) {
			errorInfo = this.getRowByIndex(rowIndex);
		} else {
			errorInfo = this.getCell(rowIndex, columnIndex);
		}

		return errorInfo != null ? errorInfo.getError() : null;
	}

	/**
	 * Stores the error text, internal flag and error type on the row or cell and returns that
	 * holder, or null for an out-of-range cell.
	 */
	public IBillFormErrorInfo getGridErrorInformation(int rowIndex, int columnIndex, String error, boolean internalError, int errorType) {
		IBillFormErrorInfo errorInfo;
		if (columnIndex == -1) {
			errorInfo = this.getRowByIndex(rowIndex);
		} else {
			errorInfo = this.getCell(rowIndex, columnIndex);
		}

		if (errorInfo != null) {
			errorInfo.setError(error);
			errorInfo.setInternalError(internalError);
			errorInfo.setErrorType(errorType);
			if (App.isWebMid()) {
				this.setModifiedFlag(true);
			}
		}

		return errorInfo;
	}

	/**
	 * Column -1 clears the row's error; an out-of-range cell is ignored.
	 */
	public void removeGridErrorInformation(int rowIndex, int columnIndex) {
		if (columnIndex == -1) {
			this.getRowByIndex(rowIndex).removeError();
			if (App.isWebMid()) {
				this.setModifiedFlag(true);
			}
		} else {
			BillFormCell2 cell;
			if ((cell = this.getCell(rowIndex, columnIndex)) != null) {
				cell.removeError();
				if (App.isWebMid()) {
					this.setModifiedFlag(true);
				}
			}
		}

	}

	/**
	 * Row -1 skips the cell; otherwise the value goes to the locked field that isCellEditable
	 * reads. In web-mid mode the model is marked modified even when no cell was touched.
	 */
	public void setCellEnabled(int rowIndex, int columnIndex, boolean cellEnabled) {
		BillFormCell2 cell = null;
		if (rowIndex != -1) {
			cell = this.getCell(rowIndex, columnIndex);
		}

		if (cell != null) {
			cell.locked = cellEnabled;
		}

		if (App.isWebMid()) {
			this.setModifiedFlag(true);
		}

	}

	/**
	 * Static accessors expose the listener and the live column list.
	 */
	public static BillFormUnitListener listenerOf(BillFormTableModel2 model) {
		return model.billFormListener;
	}

	public static ArrayList columnsOf(BillFormTableModel2 model) {
		return model.columns;
	}

	// Rethrows any throwable without wrapping it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged, checked or not;
		// the RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T)thrown;
	}
}
