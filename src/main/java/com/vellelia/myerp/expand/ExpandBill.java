package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.core.BillMidLib;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * Expands the grids of a bill: every grid with an expand table gets a FieldMatrix built from its
 * expand fields, and the lookups of fixed values and filters of the expanded cells go through
 * here. The values a field expands into come from its ExpandSource, evaluated with the field as
 * the current field: "{select ...}" runs a query (value, caption), "value,caption;value,caption"
 * is a list, an Object[] gives the values. ExpandAddSum adds a last sum block.
 */
public class ExpandBill implements IExpandValue {

	/** The value of the sum block added by ExpandAddSum; it is never used as a fixed value. */
	static final String SUM_VALUE = "SUM";

	/** True while expandBill builds the matrices. */
	public boolean isExpanding = false;

	private BillViewer viewer;
	private final HashMap<Integer, FieldMatrix> matrices = new HashMap<Integer, FieldMatrix>();
	private final HashMap<Integer, DimensionDataLoader> dimensionDataLoaders = new HashMap<Integer, DimensionDataLoader>();
	private final HashMap<BillMetaField, Cell> headCells = new HashMap<BillMetaField, Cell>();

	public ExpandBill() {
	}

	/**
	 * Builds the matrix of every expanded grid of the viewer's bill and writes the expanded rows
	 * back into the grid metadata, a fresh copy of the configured table on every load, so a grid is
	 * never expanded twice.
	 */
	public void expandBill(BillViewer viewer) throws Throwable {
		this.viewer = viewer;
		this.matrices.clear();
		this.dimensionDataLoaders.clear();
		this.headCells.clear();
		BillMetaLinkedTable metaTable = viewer.getMetaTable(true);
		isExpanding = true;
		try {
			int gridCount = metaTable.GetGridCount();
			for (int gridIndex = 0; gridIndex < gridCount; gridIndex++) {
				BillMetaUIGrid grid = metaTable.getUIGrid(gridIndex);
				if (grid == null || !grid.isExpand()) {
					continue;
				}
				FieldMatrix matrix = new FieldMatrix();
				this.matrices.put(gridIndex, matrix);
				matrix.init(gridIndex, grid, this, viewer.getGlobalFormulaManager());
				fillExpandTable(grid, matrix);
			}
		} finally {
			isExpanding = false;
		}
	}

	/**
	 * Builds the grid's extended table from the rows of its data table: column i + 1 holds the
	 * value or the TableIndexBookmarks of matrix column i, "fieldMatrixRow__" the matrix row and
	 * "fieldMatrixTableIndexBookmarks__" every data row behind the virtual row. With a data row,
	 * data rows equal in the row's plain fields share one virtual row, and an expanded cell keeps
	 * those whose values match its column's fixed values. Without one, every matrix row is a
	 * virtual row and its expanded cells keep the data rows of the row's and column's fixed values.
	 */
	private void fillExpandTable(BillMetaUIGrid grid, FieldMatrix matrix) throws Throwable {
		BillDocument doc = viewer.getBillDoc();
		int colCount = matrix.getColCount();
		BKRowSet virtualRst = new BKRowSet();
		RowSetMetaData md = new RowSetMetaDataImpl();
		md.setColumnCount(colCount + 2);
		for (int colIndex = 1; colIndex <= colCount + 2; colIndex++) {
			md.setColumnName(colIndex, colIndex <= colCount ? "Col" + colIndex
					: colIndex == colCount + 1 ? "fieldMatrixRow__" : "fieldMatrixTableIndexBookmarks__");
			md.setColumnType(colIndex, Types.JAVA_OBJECT);
			md.setColumnTypeName(colIndex, BKRowSetUtil.GetsqlTypeName(Types.JAVA_OBJECT));
		}
		virtualRst.setMetaData(md);
		virtualRst.setReadOnly(false);
		doc.setRst(grid.ExpandTblIndex, virtualRst);
		int tableIndex = grid.TableIndex;
		BKRowSet dataRst = doc.getRstCanNull(tableIndex);
		if ((dataRst == null || dataRst.bkSize() == 0) && matrix.getDataRowGroupSize() > 0) {
			return;
		}
		String rstStatus = dataRst == null ? null : dataRst.getRowSetStatus();
		if (matrix.getDataRowGroupSize() == 0) {
			for (int rowIndex = 0; rowIndex < matrix.getRowCount(); rowIndex++) {
				Row row = matrix.getRow(rowIndex);
				virtualRst.bkInsertRow();
				virtualRst.bkUpdateObject("fieldMatrixRow__", row);
				for (int colIndex = 0; colIndex < colCount; colIndex++) {
					BillMetaField field = row.get(colIndex).getField();
					if (field == null || !field.Expand || field.getLinkDataFld().getDBLocation() != tableIndex) {
						continue;
					}
					BKBookmark[] bkmks = dataRst == null ? null : dataRst.fastFilter(
							FixValue.getFastFilter(row.fixValue, matrix.getCol(colIndex).fixValue), null);
					for (int i = 0; bkmks != null && i < bkmks.length; i++) {
						addTableIndexBookmark(virtualRst, "Col" + (colIndex + 1), tableIndex, bkmks[i]);
						addTableIndexBookmark(virtualRst, "fieldMatrixTableIndexBookmarks__", tableIndex, bkmks[i]);
					}
				}
			}
		} else {
			Row row = getDataRow(matrix.gridIndex);
			HashMap<String, BKBookmark> virtualBkmks = new HashMap<String, BKBookmark>();
			dataRst.bkBeforeFirst();
			while (dataRst.bkNext()) {
				BKBookmark bkmk = dataRst.getBookMark();
				String key = "";
				for (int colIndex = 0; colIndex < colCount; colIndex++) {
					BillMetaField field = row.get(colIndex).getField();
					if (field != null && !field.Expand && field.getDBLocation() == tableIndex) {
						key += dataRst.bkGetObject(field.DBColumnName) + ";";
					}
				}
				if (virtualBkmks.containsKey(key)) {
					virtualRst.setBookMark(virtualBkmks.get(key));
				} else {
					virtualBkmks.put(key, virtualRst.bkInsertRow());
					virtualRst.bkUpdateObject("fieldMatrixRow__", row);
				}
				addTableIndexBookmark(virtualRst, "fieldMatrixTableIndexBookmarks__", tableIndex, bkmk);
				for (int colIndex = 0; colIndex < colCount; colIndex++) {
					BillMetaField field = row.get(colIndex).getField();
					if (field == null) {
						continue;
					}
					if (!field.Expand && field.getDBLocation() == tableIndex) {
						virtualRst.bkUpdateObject(colIndex + 1, dataRst.bkGetObject(field.DBColumnName));
					} else if (field.Expand && field.getLinkDataFld().getDBLocation() == tableIndex
							&& isFixValueOfRow(matrix.getCol(colIndex).fixValue, dataRst)) {
						addTableIndexBookmark(virtualRst, "Col" + (colIndex + 1), tableIndex, bkmk);
					}
				}
			}
		}
		virtualRst.bkFirst();
		if (dataRst != null) {
			dataRst.setRowSetStatus(rstStatus);
		}
	}

	/**
	 * True when the current row of the data rowset has every fixed value of the column.
	 */
	private static boolean isFixValueOfRow(FixValue fixValue, BKRowSet dataRst) throws Throwable {
		if (fixValue == null || !fixValue.hasData()) {
			return true;
		}
		for (Iterator<String> it = fixValue.keyIterator(); it.hasNext();) {
			String key = it.next();
			if (CommonUtils.compare(dataRst.bkGetObject(key), fixValue.getValue(key)) != 0) {
				return false;
			}
		}
		return true;
	}

	public FieldMatrix getMatrix(int gridIndex) {
		return this.matrices.get(gridIndex);
	}

	@Override
	public List<ExpandValue> getExpandValue(BillMetaField field) throws Throwable {
		ArrayList<ExpandValue> values = new ArrayList<ExpandValue>();
		BillMetaField oldField = viewer.SetCurFld(field);
		Object source;
		try {
			source = viewer.getUIExp().getObject(field.getExpandSource());
		} finally {
			viewer.RestoreCurFld(oldField);
		}
		if (source instanceof String) {
			String str = (String) source;
			if (str.length() > 0 && str.startsWith("{")) {// 花括号内是查询语句
				str = str.trim();
				BKRowSet rowset = BillMidLib.MBillContext_DBQuery(str.substring(1, str.length() - 1), true, false,
						viewer.getEnv());
				rowset.bkBeforeFirst();
				while (rowset.bkNext()) {
					String caption = rowset.getColumnCount() == 2 ? rowset.bkGetString(2) : null;
					values.add(new ExpandValue(rowset.bkGetObject(1), caption, false));
				}
			} else if (str.length() > 0) {
				for (String item : StringUtil.split(str, ";")) {
					String[] parts = item.split(",");
					Object value = BillHelper.ConvertValue(parts[0].trim(), field);
					values.add(new ExpandValue(value, parts.length > 1 ? parts[1].trim() : null, false));
				}
			}
		} else if (source instanceof Object[]) {
			for (Object value : (Object[]) source) {
				values.add(new ExpandValue(value, null, false));
			}
		}
		if (field.ExpandAddSum && values.size() > 0) {
			values.add(new ExpandValue(SUM_VALUE, "合计", true));
		}
		return values;
	}

	/**
	 * The dictionary tree of the field, down to its ExpandLevel (0: all levels). Unless the field
	 * expands the whole tree, only the items found in the bill's data and their parents are shown.
	 */
	@Override
	public Tree getExpandDicTreeValue(BillMetaField field) throws Throwable {
		int maxLevel = VariantConvertor.toInt(field.getExpandLevel());
		Integer[] existIDs = null;
		if (!field.isExpandAllDicTree() && field.getDBLocation() > 0) {
			BKRowSet rst = viewer.getBillDoc().getRstCanNull(field.getDBLocation());
			ArrayList<Integer> ids = new ArrayList<Integer>();
			if (rst != null && rst.existColumn(field.DBColumnName)) {
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					int id = rst.bkGetInt(field.DBColumnName);
					if (!ids.contains(id)) {
						ids.add(id);
					}
				}
			}
			existIDs = ids.toArray(new Integer[ids.size()]);
		}
		return new Tree(viewer.getDictionary(field), maxLevel, existIDs);
	}

	public ArrayList<BillMetaField> getColDefaultFields(int gridIndex) {
		FieldMatrix matrix = getMatrix(gridIndex);
		return matrix == null ? null : matrix.getColDefaultFields();
	}

	/**
	 * The first data row of the grid's matrix, which new lines of the grid are built on; null when
	 * the grid has no data row.
	 */
	public Row getDataRow(int gridIndex) {
		FieldMatrix matrix = getMatrix(gridIndex);
		if (matrix == null || matrix.getDataRowGroupSize() == 0) {
			return null;
		}
		return matrix.getRow(matrix.getDataRowGroup(0).startIndex);
	}

	/**
	 * Adds a data line after grid row lRow (1-based): a detail record for the grid and a matrix row
	 * copied from the data row above it, or from the first data row. Returns the bookmark of the
	 * new record, or null when the grid has no data row to copy.
	 */
	public BKBookmark addNewFixRow(int lGrid, int lRow) throws Throwable {
		FieldMatrix matrix = getMatrix(lGrid);
		if (matrix == null) {
			return null;
		}
		Row orgRow = null;
		if (lRow >= 1 && lRow <= matrix.getRowCount() && matrix.getRow(lRow - 1).isDataRow()) {
			orgRow = matrix.getRow(lRow - 1);
		} else {
			orgRow = getDataRow(lGrid);
		}
		if (orgRow == null) {
			return null;
		}
		BillDocument doc = viewer.getBillDoc();
		BKBookmark bkmk = doc.addNewDtl(lGrid);
		if (bkmk == null) {
			return null;
		}
		Row newRow = new Row(orgRow, true);
		int newRowIndex = Math.min(Math.max(lRow, 0), matrix.getRowCount());
		matrix.rows.add(newRowIndex, newRow);
		matrix.insertRowAfterIndex(newRowIndex - 1, 1);
		BKRowSet virtualRst = doc.getRst(viewer.getMetaTable().getUIGrid(lGrid).ExpandTblIndex);
		virtualRst.bkUpdateObject("fieldMatrixRow__", newRow);
		return bkmk;
	}

	/**
	 * After a field of a data row changed: when the field is a dimension of a dimension table of
	 * the grid, the row's fixed value for it takes the new cell value, so the row's cells address
	 * the new dimension.
	 */
	public void changeDimensionValue(BillMetaField metaFld, int rowIndexMatrix) throws Throwable {
		FieldMatrix matrix = getMatrix(metaFld.GridIndex);
		if (matrix == null || rowIndexMatrix < 0 || rowIndexMatrix >= matrix.getRowCount()) {
			return;
		}
		Row row = matrix.getRow(rowIndexMatrix);
		int colIndex = metaFld.getColIndexInExpandedGrid();
		if (!row.isDataRow() || colIndex < 0 || colIndex >= row.size() || row.get(colIndex) == null
				|| row.get(colIndex).getField() != metaFld) {
			return;
		}
		BillMetaLinkedTable metaTable = viewer.getMetaTable();
		for (int i = 0; i < row.size(); i++) {
			Cell cell = row.get(i);
			if (cell == null || cell.getField() == null) {
				continue;
			}
			BillMetaField field = cell.getField().getLinkDataFld() != null ? cell.getField().getLinkDataFld() : cell.getField();
			int tableIndex = field.getDBLocation();
			if (tableIndex <= 0 || !metaTable.isDimensionTable(tableIndex)) {
				continue;
			}
			for (String key : getDimensionDataLoader(tableIndex, viewer).getKeys()) {
				if (key.equalsIgnoreCase(metaFld.DBColumnName)) {
					Object value = viewer.getBillUIForm().getCellDataByCol(metaFld.GridIndex, rowIndexMatrix + 1, colIndex);
					row.fixValue.setKeyValue(key, value, row.get(colIndex));
					return;
				}
			}
		}
	}

	/**
	 * One loader per dimension table of the bill, made on first use.
	 */
	public DimensionDataLoader getDimensionDataLoader(int tableIndex, BillViewer viewer) throws Throwable {
		DimensionDataLoader loader = this.dimensionDataLoaders.get(tableIndex);
		if (loader == null) {
			loader = new DimensionDataLoader(viewer.getMetaTable().getTableName(tableIndex), viewer.getEnv());
			this.dimensionDataLoaders.put(tableIndex, loader);
		}
		return loader;
	}

	/**
	 * The fixed value of the cell at grid row rowIndex (1-based) and column colIndex: the values of
	 * the cell, its row, its column and the matrix, the nearer scope winning for a column name.
	 */
	private FixValue getCellFixValue(int gridIndex, int colIndex, int rowIndex) {
		FieldMatrix matrix = getMatrix(gridIndex);
		if (matrix == null || colIndex < 0 || colIndex >= matrix.getColCount() || rowIndex < 1
				|| rowIndex > matrix.getRowCount()) {
			return null;
		}
		Row row = matrix.getRow(rowIndex - 1);
		Cell cell = colIndex < row.size() ? row.get(colIndex) : null;
		FixValue result = new FixValue();
		combineFixValue(result, cell == null ? null : cell.fixValue);
		combineFixValue(result, row.fixValue);
		combineFixValue(result, matrix.getCol(colIndex) == null ? null : matrix.getCol(colIndex).fixValue);
		combineFixValue(result, matrix.fixValue);
		return result;
	}

	private static void combineFixValue(FixValue result, FixValue fixValue) {
		if (fixValue == null || !fixValue.hasData()) {
			return;
		}
		for (Iterator<String> it = fixValue.keyIterator(); it.hasNext();) {
			String key = it.next();
			if (!result.existKey(key)) {
				result.setKeyValue(key, fixValue.getKeyValue(key), fixValue.getCell(key));
			}
		}
	}

	private FixValue getCellFixValue(BillMetaField field, int gridIndex, int rowIndex) {
		return field == null ? null : getCellFixValue(gridIndex, field.getColIndexInExpandedGrid(), rowIndex);
	}

	/**
	 * The column names the fixed value of the field's cell holds, in the order they were fixed.
	 */
	public ArrayList<String> getExpandSrcKeys(BillMetaField field, int gridIndex, int rowIndex) {
		ArrayList<String> keys = new ArrayList<String>();
		FixValue fixValue = getCellFixValue(field, gridIndex, rowIndex);
		if (fixValue != null && fixValue.hasData()) {
			for (Iterator<String> it = fixValue.keyIterator(); it.hasNext();) {
				keys.add(it.next());
			}
		}
		return keys;
	}

	public boolean existExpandSrcKey(BillMetaField field, int gridIndex, int rowIndex, String key) {
		FixValue fixValue = getCellFixValue(field, gridIndex, rowIndex);
		return fixValue != null && fixValue.existKey(key);
	}

	/**
	 * The value the field's cell is fixed to for the column key, or null when it is not fixed.
	 */
	public Object getExpandSrcValue(BillMetaField field, int gridIndex, int rowIndex, String key) {
		return field == null ? null : getExpandSrcValue(gridIndex, field.getColIndexInExpandedGrid(), rowIndex, key);
	}

	public Object getExpandSrcValue(int gridIndex, int colIndex, int rowIndex, String key) {
		FixValue fixValue = getCellFixValue(gridIndex, colIndex, rowIndex);
		if (fixValue == null || !fixValue.existKey(key)) {
			return null;
		}
		return fixValue.getValue(key);
	}

	/**
	 * The cell standing for a head field in dimension formulas; one per field.
	 */
	public Cell getHeadCell(BillMetaField metaField) {
		Cell cell = this.headCells.get(metaField);
		if (cell == null) {
			cell = new Cell(metaField);
			this.headCells.put(metaField, cell);
		}
		return cell;
	}

	/**
	 * The value the field's column is fixed to for the column key, or null.
	 */
	public Object getExpandSrcColValue(BillMetaField field, String key) {
		FixValue fixValue = getColFixValue(field.GridIndex, field.getColIndexInExpandedGrid());
		if (fixValue == null || !fixValue.existKey(key)) {
			return null;
		}
		return fixValue.getValue(key);
	}

	private FixValue getColFixValue(int gridIndex, int colIndex) {
		FieldMatrix matrix = getMatrix(gridIndex);
		if (matrix == null || colIndex < 0 || colIndex >= matrix.getColCount() || matrix.getCol(colIndex) == null) {
			return null;
		}
		return matrix.getCol(colIndex).fixValue;
	}

	/**
	 * The filter of the column's fixed values ("col=value and ..."), or null for a column that is
	 * not fixed.
	 */
	public String getExpandColFilter(int gridIndex, int colIndex) {
		FixValue fixValue = getColFixValue(gridIndex, colIndex);
		return fixValue == null ? null : fixValue.getFilter();
	}

	/**
	 * The filter of the fixed values of the field's column; "" for a column that is not fixed.
	 */
	public String getExpandColFilter(BillMetaField field) {
		String filter = getExpandColFilter(field.GridIndex, field.getColIndexInExpandedGrid());
		return filter == null ? "" : filter;
	}

	/**
	 * Row and column of the current expansion: the cell being expanded while expanding, otherwise
	 * the current field's column in the active row.
	 */
	private int[] getCurExpandCell(FieldMatrix matrix) {
		if (isExpanding || viewer.GetCurFld() == null) {
			return new int[] { matrix.curExpandRowIndex, matrix.curExpandColIndex };
		}
		return new int[] { viewer.getActiveRow() - 1, viewer.GetCurFld().getColIndexInExpandedGrid() };
	}

	/**
	 * Fast filters for the fixed values of the current expansion's row, then its column.
	 */
	public IndexFilter[] getCurExpandFieldFilter(int gridIndex) {
		FieldMatrix matrix = getMatrix(gridIndex);
		int[] cell = getCurExpandCell(matrix);
		return KeyValueMap.getFastFilter(matrix.getRow(cell[0]).fixValue, matrix.getCol(cell[1]).fixValue);
	}

	/**
	 * The column names of getCurExpandFieldFilter, comma separated, in the same order.
	 */
	public String getCurExpandFldIndexString(int gridIndex) {
		FieldMatrix matrix = getMatrix(gridIndex);
		int[] cell = getCurExpandCell(matrix);
		String rowKeys = matrix.getRow(cell[0]).fixValue.getFieldKeys();
		String colKeys = matrix.getCol(cell[1]).fixValue.getFieldKeys();
		return StringUtil.join(rowKeys, colKeys, ",");
	}

	/**
	 * Records a data row behind a virtual row: adds (tableIndex, bookmark) to the
	 * TableIndexBookmarks kept in the column, creating it when the column is still empty.
	 */
	public static void addTableIndexBookmark(BKRowSet virtualRst, String columnName, int tableIndex, BKBookmark bookmark)
			throws Throwable {
		TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks) virtualRst.bkGetObject(columnName);
		if (tblIdxBkmks == null) {
			virtualRst.bkUpdateObject(columnName, new TableIndexBookmarks(tableIndex, bookmark));
		} else {
			tblIdxBkmks.add(tableIndex, bookmark);
		}
	}
}
