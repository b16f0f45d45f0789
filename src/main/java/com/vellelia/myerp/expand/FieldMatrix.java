/*
 * Expands a bill grid's template layout into a concrete matrix of cells, rows and columns. init
 * copies the grid rows into Row and Column lists. It then repeats each column-expanding field once
 * per value from the IExpandValue resolver, widening merges and cloning fields in the rows above
 * and below. After that it repeats each row-expanding field once per value or per dictionary-tree
 * entry. Each copy carries a fix value that pins the expanded key, and setMergeInfo keeps merges
 * consistent as rows and columns are inserted; afterwards the data row group, a default field per
 * column and the final cell positions are found, and the rows and merge keys are written back into
 * the grid, while two registries map original fields to their clones for later lookups.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumns;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billui.globalformula.IProcessGlobalFormula;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IntArrayList;
import com.vellelia.myerp.exp.dependence.ParsedExp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the mutable state of one expansion; rows and cols are only built by init, so the getters
 * that read them depend on init having run.
 */
public class FieldMatrix {
	/**
	 * Grid number used to pick which parent-table meta fields belong to this grid when column
	 * indexes are shifted.
	 */
	int gridIndex;
	public BillMetaUIGrid grid;
	/**
	 * Working copy of the grid rows; entries are briefly null between matrixExpandRow inserting
	 * space and the expanders filling it.
	 */
	ArrayList<Row> rows;
	// 有被向右扩展的字段的行最大索引,也就是说,向右扩展的字段的行索引,肯定小于等于这个最大索引
	private int maxRowIndexHasExpandCol = -1;
	// 有被向下扩展的字段的列最大索引,也就是说,向下扩展的字段的列索引,肯定小于等于这个最大索引
	private int maxColIndexHasExpandRow = -1;
	/**
	 * One Column per matrix column, kept as long as every Row; matrixExpandCol inserts null slots
	 * that expandColField then fills with copies.
	 */
	ArrayList<Column> cols;
	private IExpandValue expandValueResolver;
	/**
	 * Public; holds the row of the cell most recently handed to an expander by init.
	 */
	public int curExpandRowIndex;
	int curExpandColIndex;
	/**
	 * Dictionary trees fetched for tree row expansion, keyed by the expanded field; created on
	 * first use and read back by getExpandDicTreeValue.
	 */
	private HashMap<BillMetaField, Tree> expandDicTrees;
	/**
	 * Grid-wide fix values, combined last and so with the lowest precedence in getFixValue.
	 */
	public FixValue fixValue;
	private IProcessGlobalFormula processGlobalFormula;
	/**
	 * Groups found by calcDataRowGroup; null until the first is added, and calcDataRowGroup
	 * rejects more than one.
	 */
	private ArrayList<DataRowGroup> dataRowGroups;

	/**
	 * Runs the whole expansion in a fixed order: column expansion before row expansion, then
	 * grouping, default fields, final positions and write-back; calcColDefaultField reads the
	 * groups, and updateBillMetaUIGrid relies on positions set by setFieldColIndex.
	 */
	public void init(int gridIndex, BillMetaUIGrid grid, IExpandValue expandValueResolver,
			IProcessGlobalFormula preprocessGlobalFormula) throws Throwable {
		this.gridIndex = gridIndex;
		this.grid = grid;
		this.expandValueResolver = expandValueResolver;
		this.processGlobalFormula = preprocessGlobalFormula;
		initFieldMatrix();
		// Only rows up to the last one holding a column-expanding field need scanning; column
		// expansion inserts no rows, so this bound stays valid.
		for (int rowIndex = 0; rowIndex <= this.maxRowIndexHasExpandCol; rowIndex += 1) {
			final Row row = this.rows.get(rowIndex);
			curExpandRowIndex = rowIndex;
			int nextColIndex;
			// The step comes from expandColField and skips the columns it just produced: three
			// values over a two-column merge return 6, so the scan resumes after the whole
			// expanded block.
			for (int colIndex = 0; colIndex < row.size(); colIndex += nextColIndex) {
				final BillMetaField field = row.get(colIndex).field;
				nextColIndex = 1;
				if (field != null && field.isExpandColField()) {
					curExpandColIndex = colIndex;
					nextColIndex = expandColField(rowIndex, colIndex);
				}
			}
		}
		// maxColIndexHasExpandRow was shifted by matrixExpandCol, so it still reaches the column
		// where the row-expanding fields now sit.
		for (int colIndex = 0; colIndex <= this.maxColIndexHasExpandRow; colIndex += 1) {
			curExpandColIndex = colIndex;
			// rows.size() is read on every pass because row expansion inserts rows while this loop
			// runs.
			for (int rowIndex = 0; rowIndex < rows.size();) {
				Row row = this.rows.get(rowIndex);
				// Hidden rows are those a zero-value expansion switched off; they are stepped over
				// one at a time.
				if (row.isRowHide()) {
					rowIndex++;
					continue;
				}
				curExpandRowIndex = rowIndex;
				final BillMetaField field = row.get(colIndex).field;
				int nextRowIndex;
				nextRowIndex = 1;
				if (field != null && field.isExandRowField()) {
					if (field.isExpandDicTreeInRow()) {
						nextRowIndex = expandDicTreeRowField(rowIndex, colIndex);
					}else {
						nextRowIndex = expandRowField(rowIndex, colIndex);						
					}
				}
				// As in the column pass, the step skips the rows just generated; a zero-value
				// expansion still steps past its hidden block.
				rowIndex += nextRowIndex;
			}
		}
		calcDataRowGroup();
		calcColDefaultField();
		setFieldColIndex();
		updateBillMetaUIGrid();
	}

	/**
	 * Copies the grid's template into Row and Cell objects, records where expanding fields lie,
	 * and gives every field its template column as its starting column index.
	 */
	private void initFieldMatrix() {
		this.rows = new ArrayList<Row>();
		final int rowCount = this.grid.rows.Count();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			final BillMetaUIGridRow metaRow = grid.rows.Item(rowIndex);
			final Row row = new Row(metaRow);
			final ArrayList<BillMetaField> fields = metaRow.getColFields();
			int colCount = fields.size();
			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				final BillMetaField field = fields.get(colIndex);
				if (field != null) {
					if (field.isExandRowField()) {
						maxColIndexHasExpandRow = Math.max(maxColIndexHasExpandRow, colIndex);
					}
					if (field.isExpandColField()) {
						maxRowIndexHasExpandCol = Math.max(maxRowIndexHasExpandCol, rowIndex);
					}
					field.setColIndexInExpandedGrid(colIndex);
				}
				row.add(new Cell(field));
			}
			rows.add(row);
		}
		// The column count is taken from the first row, so every row is expected to have that many
		// cells.
		final int colCount = rows.size() > 0 ? rows.get(0).size() : 0;
		BillMetaUIGridColumns metaColumns = this.grid.MetaUIGridColumns;
		if (metaColumns == null) {
			metaColumns = new BillMetaUIGridColumns(this.grid);
		}
		// When the grid defines no column metadata, blank columns are added so each matrix column
		// has one to wrap.
		if (metaColumns.Count() == 0) {
			for (int i = 0; i < colCount; i++) {
				metaColumns.Add(new BillMetaUIGridColumn(metaColumns));
			}
		}
		this.cols = new ArrayList<Column>();
		for (int i = 0; i < colCount; i++) {
			BillMetaUIGridColumn metaColumn = metaColumns.Item(i);
			this.cols.add(new Column(metaColumn));
		}
		// Merge ranges are applied last because setMergeInfo needs the full rows list in place.
		mergeFieldKeysToMergeInfo();
	}

	/**
	 * Parses MergeFieldKeys, a semicolon list of colFrom:rowFrom:colTo:rowTo ranges; positive rows
	 * are one-based and negative rows count back from the end. With 10 rows, 1:2:2:3 puts a 2x2
	 * head at row 1, column 1, and 0:-2:0:-1 a 2x1 head at row 8, column 0. The check flag makes
	 * setMergeInfo throw when a covered cell off the head's row and column already holds a field
	 * or merge.
	 */
	private void mergeFieldKeysToMergeInfo() {
		String sMergFieldKeys = this.grid.rows.MergeFieldKeys;
		if (sMergFieldKeys.length() > 0) {
			String[] asFixRow = sMergFieldKeys.split(";");
			final int rowCount = this.rows.size();
			int nColFrom, nColTo, nRowFrom, nRowTo;
			for (int i = 0; i < asFixRow.length; i++) {
				String[] asRange = asFixRow[i].split(":");
				nColFrom = Integer.parseInt(asRange[0]);
				nRowFrom = Integer.parseInt(asRange[1]) < 0 ? rowCount + Integer.parseInt(asRange[1])
						: Integer.parseInt(asRange[1]);
				nColTo = Integer.parseInt(asRange[2]);
				nRowTo = Integer.parseInt(asRange[3]) < 0 ? rowCount + Integer.parseInt(asRange[3])
						: Integer.parseInt(asRange[3]);
				setMergeInfo(Integer.parseInt(asRange[1]) > 0 ? nRowFrom - 1 : nRowFrom, nColFrom,
						new MergeInfo(true, nRowTo - nRowFrom + 1, nColTo - nColFrom + 1), true);
			}
		}
	}

	/**
	 * Rebuilds MergeFieldKeys from the expanded matrix in the format mergeFieldKeysToMergeInfo
	 * reads. Data rows are skipped, and once a data row has been passed later rows are written
	 * relative to the end: with 12 rows a 2-row head at row 10 gives -2 and -1, while a 2-row head
	 * at row 1 before the data gives 2 and 3.
	 */
	private void mergeInfoToMergeFieldKeys() {
		final StringBuffer mergeFieldKeys = new StringBuffer();
		boolean first = true;
		boolean rowAfterDataRow = false;
		boolean hasDataRow = false;
		final int rowCount = this.rows.size();
		final int colCount = cols.size();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex += 1) {
			final Row row = this.rows.get(rowIndex);
			if (row.isDataRow()) {
				hasDataRow = true;
				continue;
			}
			// rowAfterDataRow is never reset, so every row after the first data row uses the
			// end-relative form.
			if (hasDataRow && !row.isDataRow()) {
				rowAfterDataRow = true;
			}
			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				final Cell cell = row.get(colIndex);
				if (cell != null && cell.mergeInfo != null && cell.mergeInfo.isMergedHead()) {
					final MergeInfo mergeInfo = cell.mergeInfo;
					if (first) {
						first = false;
					} else {
						mergeFieldKeys.append(";");
					}
					mergeFieldKeys.append(colIndex).append(":")
							.append(rowAfterDataRow ? rowIndex - rowCount : rowIndex + 1).append(":")
							.append(mergeInfo.getMergedColumnCount() + colIndex - 1).append(":")
							.append(rowAfterDataRow ? rowIndex + mergeInfo.getMergedRowCount() - rowCount - 1
									: rowIndex + mergeInfo.getMergedRowCount());
				}
			}
		}
		this.grid.rows.MergeFieldKeys = mergeFieldKeys.toString();
	}

	/**
	 * Replaces one column-expanding cell by one copy per resolved value and returns how many
	 * columns the scan should skip. The cell must be unmerged or a merge head, and its merged
	 * width is the block repeated per value: 3 values over width 2 insert 4 columns, build 6 fixed
	 * columns and return 6. With no values the block is hidden and its width returned.
	 */
	private int expandColField(int rowIndex, int colIndex) throws Throwable {
		final Row row = this.rows.get(rowIndex);
		Cell orgCell = row.get(colIndex);
		BillMetaField orgField = orgCell.field;
		MergeInfo orgMergeInfo = orgCell.mergeInfo;
		if (orgMergeInfo == null || orgMergeInfo.isMergedHead()) {
			List<ExpandValue> values = this.expandValueResolver.getExpandValue(orgField);
			// This call may swap the cell's field for a combo-list clone, which is why orgField is
			// read again afterwards.
			processExpandValueToComboList(rowIndex, colIndex, values);
			orgField = orgCell.field;
			int valueCount = values.size();
			int expandPerSize = orgMergeInfo == null ? 1 : orgMergeInfo.getMergedColumnCount();
			// The slots must exist before the copies are written, because cols.set and row.set
			// below only replace existing entries.
			matrixExpandCol(colIndex, valueCount, expandPerSize);
			if (valueCount > 0) {
				// 先生成后面的列,再生成第一列
				for (int i = 1; i < valueCount; i++) {
					// Copies for values 1 and up are made from the template columns before value
					// 0's fix is put on them; copy j of value i lands at colIndex +
					// i*expandPerSize + j.
					ExpandValue expandValue = values.get(i);
					Object value = expandValue.value;
					for (int j = 0; j < expandPerSize; j++) {
						Column newCol = new Column(this.cols.get(colIndex + j));
						if (!expandValue.isSum) {
							// 'SUM'这个fix没有必要加
							newCol.fixValue.setKeyValue(orgField.DBColumnName, value, orgField);
						}
						this.cols.set(i * expandPerSize + j + colIndex, newCol);
					}
				}
				// 后面的列复制完毕后,再给第一列加上fix
				{
					// Only now is the template block itself replaced, by copies carrying value 0's
					// fix.
					ExpandValue expandValue = values.get(0);
					Object value = expandValue.value;
					for (int j = 0; j < expandPerSize; j++) {
						Column newCol = new Column(this.cols.get(colIndex + j));
						if (!expandValue.isSum) {
							// 'SUM'这个fix没有必要加
							newCol.fixValue.setKeyValue(orgField.DBColumnName, value, orgField);
						}
						this.cols.set(j + colIndex, newCol);
					}
				}
				// 处理上面列对mergeinfo的影响
				for (int topRowIndex = 0; topRowIndex < rowIndex; topRowIndex++) {
					// Rows above may need their merges widened to span the new columns.
					expandColTopRowMergeInfo(topRowIndex, colIndex, valueCount, expandPerSize);
				}
				// 处理自己的行的格子
				for (int i = 0; i < valueCount; i++) {
					// 生成复制的格子的fix
					MergeInfo mergeInfo = orgMergeInfo != null ? new MergeInfo(orgMergeInfo) : null;
					// Each value gets its own field clone at the head of its block, named with the
					// value's index and defaulting to the value, plus a copy of the original
					// merge.
					final Cell cell = new Cell(genExpendFixCell(orgField, i, values.get(i).value), mergeInfo);
					row.set(i * expandPerSize + colIndex, cell);
				}
				// 处理下面行的格子
				int rowCount = this.rows.size();
				// Rows below get their data fields cloned once per value; the row count can be
				// captured once because column expansion adds no rows.
				for (int bottomRowIndex = rowIndex + 1; bottomRowIndex < rowCount; bottomRowIndex++) {
					expandColBottomRow(bottomRowIndex, colIndex, values, expandPerSize);
				}
			}
			// Zero values still count as one block, so the hidden columns are skipped.
			return (valueCount == 0 ? 1 : valueCount) * expandPerSize;
		} else {
			throw new RuntimeException("合并单元格,只是头字段才能被扩展.");
		}
	}

	/**
	 * Vertical counterpart of expandColField: repeats the rows of the cell's merged height once
	 * per value, fixes each copy to its value and repairs the cells left and right of the column.
	 * With 3 values and height 2 at row 4, rows 6-7 and 8-9 become copies and 6 is returned.
	 */
	private int expandRowField(int rowIndex, int colIndex) throws Throwable {
		final Row row = this.rows.get(rowIndex);
		Cell orgCell = row.get(colIndex);
		BillMetaField orgField = orgCell.field;
		MergeInfo orgMergeInfo = orgCell.mergeInfo;
		if (orgMergeInfo == null || orgMergeInfo.isMergedHead()) {
			List<ExpandValue> values = this.expandValueResolver.getExpandValue(orgField);
			processExpandValueToComboList(rowIndex, colIndex, values);
			orgField = orgCell.field;
			int valueCount = values.size();
			// The block height is the merge's row count, or 1 for an unmerged cell.
			int expandPerSize = orgMergeInfo == null ? 1 : orgMergeInfo.getMergedRowCount();
			matrixExpandRow(rowIndex, valueCount, expandPerSize);
			// 生成值
			if (valueCount > 0) {
				// 先生成后面的行,再生成第一行
				for (int i = 1; i < valueCount; i++) {
					ExpandValue expandValue = values.get(i);
					Object value = expandValue.value;
					for (int j = 0; j < expandPerSize; j++) {
						// The copy of row j for value i goes into the null slot at rowIndex +
						// i*expandPerSize + j left by matrixExpandRow.
						final int newRowIndex = i * expandPerSize + j + rowIndex;
						Row orgRow = this.rows.get(rowIndex + j);
						final Row newRow = new Row(orgRow);
						// A sum entry leaves its copies without a fix for this key.
						if (!expandValue.isSum) {
							newRow.fixValue.setKeyValue(orgField.DBColumnName, value, orgField);
						}
						this.rows.set(newRowIndex, newRow);
					}
				}
				// 后面的行复制完毕后,再给第一行加上fix
				{
					// The template rows are then fixed in place to value 0; unlike the copies this
					// step does not look at isSum.
					Object value = values.get(0).value;
					for (int j = 0; j < expandPerSize; j++) {
						final Row orgRow = this.rows.get(rowIndex + j);
						orgRow.fixValue.setKeyValue(orgField.DBColumnName, value, orgField);
					}
				}
				// 处理左边列对格子的mergeinfo的影响
				for (int colIndexLeft = 0; colIndexLeft < colIndex; colIndexLeft++) {
					// Cells left of the expanding column are handled before the column itself,
					// using their merge or show-after-expand mode.
					expandRowColField(rowIndex, colIndexLeft, valueCount, expandPerSize, true);
				}

				// 处理自己的行的格子
				for (int i = 1; i < valueCount; i++) {
					// 生成复制的格子的fix
					MergeInfo mergeInfo = orgMergeInfo != null ? new MergeInfo(orgMergeInfo) : null;
					final Cell cell;
					// Only the last value can be treated as a sum; its cell gets its own clone
					// with an __SUM key, no DB location and the sum caption as default value,
					// while the other copies reuse orgField.
					if (i == valueCount - 1 && values.get(i).isSum) {
						BillMetaField newField = (BillMetaField) orgField.deepClone();
						newField.Key += "__SUM";
						newField.setDBLocation(0);
						newField.HasDefaultValue = true;
						newField.DefaultValue = values.get(i).caption;
						cell = new Cell(newField, mergeInfo);
					} else {
						cell = new Cell(orgField, mergeInfo);
					}
					// Only the first row of each copied block receives this column's cell here.
					this.rows.get(i * expandPerSize + rowIndex).set(colIndex, cell);
				}
				// 处理右边的列对格子的影响
				final int colCount = this.cols.size();
				for (int colIndexRight = colIndex + 1; colIndexRight < colCount; colIndexRight++) {
					// Cells right of the column go through the same routine with the left-only
					// show modes switched off.
					expandRowColField(rowIndex, colIndexRight, valueCount, expandPerSize, false);
				}
			}
			return (valueCount == 0 ? 1 : valueCount) * expandPerSize;
		}else {
			throw new RuntimeException("合并单元格,只是头字段才能被扩展.");			
		}
	}
	
	/**
	 * Row expansion driven by a dictionary tree instead of a value list: one block per tree entry,
	 * each copy fixed to the node found for that entry's id. The tree is cached per field for
	 * getExpandDicTreeValue; there is no sum or combo-list handling, and every copied cell reuses
	 * orgField.
	 */
	private int expandDicTreeRowField(int rowIndex, int colIndex) throws Throwable {
		final Row row = this.rows.get(rowIndex);
		Cell orgCell = row.get(colIndex);
		BillMetaField orgField = orgCell.field;
		MergeInfo orgMergeInfo = orgCell.mergeInfo;
		if (orgMergeInfo == null || orgMergeInfo.isMergedHead()) {
			Tree tree = this.expandValueResolver.getExpandDicTreeValue(orgField);
			if(this.expandDicTrees == null) {
				this.expandDicTrees = new HashMap<BillMetaField, Tree>();
			}
			// Expanding the same field object a second time replaces the cached tree.
			this.expandDicTrees.put(orgField, tree);
			// 生成值
			int valueCount = tree.getCount();
			int expandPerSize = orgMergeInfo == null ? 1 : orgMergeInfo.getMergedRowCount();
			matrixExpandRow(rowIndex, valueCount, expandPerSize);
			if (valueCount > 0) {
				final String dbColName = orgField.DBColumnName;
				// 先生成后面的行,再生成第一行
				for (int i = 1; i < valueCount; i++) {
					// tree.get(i) yields the id of the i-th entry, and getNode turns it into the
					// node stored as the fix value.
					final int id = tree.get(i);
					for (int j = 0; j < expandPerSize; j++) {
						final int newRowIndex = i * expandPerSize + j + rowIndex;
						Row orgRow = this.rows.get(rowIndex + j);
						final Row newRow = new Row(orgRow);
						newRow.fixValue.setKeyValue(dbColName, tree.getNode(id), orgField);
						this.rows.set(newRowIndex, newRow);
					}
				}
				// 后面的行复制完毕后,再给第一行加上fix
				{
					final int id = tree.get(0);
					for (int j = 0; j < expandPerSize; j++) {
						final Row orgRow = this.rows.get(rowIndex + j);
						orgRow.fixValue.setKeyValue(dbColName, tree.getNode(id), orgField);
					}
				}
				// 处理左边列对格子的mergeinfo的影响
				for (int colIndexLeft = 0; colIndexLeft < colIndex; colIndexLeft++) {
					expandRowColField(rowIndex, colIndexLeft, valueCount, expandPerSize, true);
				}

				// 处理自己的行的格子
				for (int i = 1; i < valueCount; i++) {
					// 生成复制的格子的fix
					MergeInfo mergeInfo = orgMergeInfo != null ? new MergeInfo(orgMergeInfo) : null;
					final Cell cell;
					cell = new Cell(orgField, mergeInfo);
					this.rows.get(i * expandPerSize + rowIndex).set(colIndex, cell);
				}
				// 处理右边的列对格子的影响
				final int colCount = this.cols.size();
				for (int colIndexRight = colIndex + 1; colIndexRight < colCount; colIndexRight++) {
					expandRowColField(rowIndex, colIndexRight, valueCount, expandPerSize, false);
				}
			}
			return (valueCount == 0 ? 1 : valueCount) * expandPerSize;
		}else {
			throw new RuntimeException("合并单元格,只是头字段才能被扩展.");			
		}
	}

	/**
	 * Looks up a node by id in the tree cached for a field by expandDicTreeRowField; a field that
	 * was never tree-expanded throws.
	 */
	public DicTreeNode getExpandDicTreeValue(BillMetaField field, int value) {
		if(this.expandDicTrees != null && this.expandDicTrees.containsKey(field)) {
			return this.expandDicTrees.get(field).getNode(value);
		}
		throw new RuntimeException("没有按字段" + field.Key + "进行扩展的字典树.");
	}

	/**
	 * When any value has a caption, swaps the cell's field for a clone keyed with a trailing
	 * underscore, linked to the original, with global formula off and shown as a combo list of
	 * caption,value pairs joined by semicolons; a missing caption shows the value. Values 1 with
	 * caption A and 2 without give A,1;2,2. Without captions the cell is left unchanged.
	 */
	private void processExpandValueToComboList(int rowIndex, int colIndex, List<ExpandValue> expandValues) {
		boolean hasCaption = false;
		for (ExpandValue value : expandValues) {
			if (value.caption != null) {
				hasCaption = true;
				break;
			}
		}
		if (hasCaption) {// 需要combolist来描述
			final Cell cell = this.rows.get(rowIndex).get(colIndex);
			final BillMetaField orgField = cell.field;
			BillMetaField newField = (BillMetaField) orgField.deepClone();
			if (newField.GlobalFormula) {
				newField.GlobalFormula = false;
			}
			newField.setLinkDataFld(orgField);
			newField.Key = orgField.Key + "_";
			this.grid.getParentLinkedTable().MetaFields.Add(newField);
			newField.getMetaUIGridCell().CellType = EGridColType.eGCT_COMBOLIST;
			StringBuffer comboListValue = new StringBuffer();
			boolean first = true;
			for (ExpandValue value : expandValues) {
				if (first) {
					first = false;
				} else {
					comboListValue.append(";");
				}
				comboListValue.append(value.caption == null ? value.value : value.caption).append(",")
						.append(value.value);
			}
			newField.getMetaUIGridCell().Value = comboListValue.toString();
			cell.field = newField;
		}
	}

	/**
	 * Handles one row below a column-expanding cell. If the cell is covered by a head in the same
	 * row, that head is widened by (values-1)*expandPerSize and must already span the whole block.
	 * Otherwise each column of the block is cloned once per value with genExpandDataField, after
	 * an empty cell in a subtotal row may first be given a subtotal field.
	 */
	private void expandColBottomRow(int rowIndex, int colIndex, List<ExpandValue> values, int expandPerSize)
			throws Throwable {
		final int expandCount = values.size();
		final MergeInfo mergeInfo = this.rows.get(rowIndex).get(colIndex).mergeInfo;
		if (mergeInfo != null && !mergeInfo.isMergedHead() && mergeInfo.getHeadRowIndex() == rowIndex) {
			// 不是头+自己是头行+扩展尺寸超过自己的范围->报错
			// 扩展后,头字段没有变,只需要改下扩展尺寸即可
			final int headColIndex = mergeInfo.getHeadColumnIndex();
			MergeInfo headMergeInfo = this.rows.get(rowIndex).get(headColIndex).mergeInfo;
			// Throws when the head's span ends before colIndex + expandPerSize, since widening
			// would then cover only part of the block.
			if (headColIndex + headMergeInfo.getMergedColumnCount() < colIndex + expandPerSize) {
				throw new RuntimeException("扩展字段不能扩展部分合并单元格");
			}
			headMergeInfo.setMergedColumnCount(
					headMergeInfo.getMergedColumnCount() + (expandCount - 1) * expandPerSize);
			setMergeInfo(rowIndex, headColIndex, headMergeInfo, false);
		} else {
			final Row row = this.rows.get(rowIndex);
			BillMetaField orgField;
			MergeInfo orgMergeInfo;
			for (int i = 0; i < expandPerSize; i += 1) {
				orgField = row.get(colIndex + i).field;
				orgMergeInfo = row.get(colIndex + i).mergeInfo;
				// An empty cell that is not covered by a merge; in a subtotal row it may get a
				// generated subtotal field.
				if (orgField == null && (orgMergeInfo == null || orgMergeInfo.isMergedHead())) {
					// 判断为一个空的列.
					if (row.isSubTotalRow()) {
						BillMetaField dataField = null;
						// 取上方最近的数据行在同一列的字段
						for (int dataRowIndex = rowIndex - 1; dataRowIndex >= 0; dataRowIndex--) {
							// The search stops at the nearest data row above, even when its cell
							// in this column is empty.
							if (this.getRow(dataRowIndex).isDataRow()) {
								dataField = this.getRow(dataRowIndex).get(colIndex + i).field;
								break;
							}
						}
						// 有关联的原始字段时,使用原始字段
						dataField = dataField != null && dataField.getLinkDataFld() != null
								? dataField.getLinkDataFld()
								: dataField;
						// A combo-list clone links back to its original, so the original's
						// SubTotal flag and key are what count here.
						if (dataField != null && dataField.SubTotal) {
							orgField = (BillMetaField) dataField.deepClone();
							// Adding the row index to the key keeps subtotal fields of different
							// rows apart.
							orgField.Key = dataField.Key + "__SubTotal" + rowIndex;
							orgField.GridIndex = dataField.GridIndex;
							dataField.getParentLinkedTable().MetaFields.Add(orgField);
							orgField.setDBLocation(0);
							orgField.GlobalFormula = true;
							// The new field gets its value from a parsed GetSubTotalValue global
							// formula on the data field rather than from a DB column.
							ParsedExp parsedExp = this.processGlobalFormula.preprocessFieldGlobalFormula(orgField,
									"GetSubTotalValue(" + dataField.Key + ")");
							this.processGlobalFormula.setParsedExp(orgField, parsedExp);
						}
					}
				}
				if (orgField != null) {
					for (int j = 0; j < expandCount; j++) {
						// For value j the copy lands at colIndex + i + j*expandPerSize, so the
						// block's columns repeat in value order.
						int newColIndex = colIndex + i + j * expandPerSize;
						BillMetaField newField = genExpandDataField(orgField, j, newColIndex);
						// When the last value is a sum, a numeric copy becomes a disabled computed
						// field whose formula is requested from fieldAndExpandedFieldsTrees after
						// every clone of orgField, this one included, has been registered there.
						if (j == expandCount - 1 && values.get(j).isSum && orgField.FieldType.isNumericType()) {
							newField.getMetaUIGridCell().CellEnabledWhen = "false";
							newField.IsExpandSumField = true;
							newField.setDBLocation(0);
							newField.GlobalFormula = true;
							// 这里是最后一个,说明扩展值有SUM,需要增加sum公式
							ParsedExp parsedExp = this.processGlobalFormula.preprocessFieldGlobalFormula(newField,
									fieldAndExpandedFieldsTrees.getSumGolbalFormula(orgField));
							this.processGlobalFormula.setParsedExp(newField, parsedExp);
						}
						row.set(newColIndex, new Cell(newField));
						// Rows past the last column-expanding row use the clone's key as its DB
						// column name.
						if (rowIndex > this.maxRowIndexHasExpandCol) {
							newField.DBColumnName = newField.Key;
						}
						// The original merge object is reapplied at each copy's position.
						setMergeInfo(rowIndex, newColIndex, orgMergeInfo, false);
					}
					// After all copies exist, orgField's own link is cleared.
					orgField.setLinkDataFld(null);
				}
			}
		}
	}

	// isLeftCol为true时处理行扩展单元格左边的列,否则处理右边的列
	private void expandRowColField(int rowIndex, int colIndex, int expandCount, int expandPerSize, boolean isLeftCol) {
		// With 0 values the rows were hidden and with 1 nothing was inserted, so there is nothing
		// to repair.
		if (expandCount <= 1) {
			return;
		}
		final Cell cell = this.rows.get(rowIndex).get(colIndex);
		MergeInfo mergeInfo = cell.mergeInfo;
		if (mergeInfo != null && !mergeInfo.isMergedHead() && mergeInfo.getHeadRowIndex() < rowIndex
				&& mergeInfo.getHeadColumnIndex() == colIndex) {
			// 不是头+自己不是头行+头列就是自己+扩展尺寸超过自己的范围->报错
			// 扩展后,头字段没有变,只需要改下扩展尺寸即可
			final int headRowIndex = mergeInfo.getHeadRowIndex();
			MergeInfo headMergeInfo = this.rows.get(headRowIndex).get(colIndex).mergeInfo;
			// Throws when the head's rows end before rowIndex + expandPerSize, since the block
			// would cut the merge.
			if (headRowIndex + headMergeInfo.getMergedRowCount() < rowIndex + expandPerSize) {
				throw new RuntimeException("扩展字段不能扩展部分合并单元格");
			}
			headMergeInfo.setMergedRowCount(headMergeInfo.getMergedRowCount() + (expandCount - 1) * expandPerSize);
			setMergeInfo(headRowIndex, colIndex, headMergeInfo, false);
			return;
		} else if (mergeInfo != null && mergeInfo.isMergedHead() && mergeInfo.getMergedRowCount() > expandPerSize) {
			// mergeInfo的尺寸要放大.
			mergeInfo.setMergedRowCount(mergeInfo.getMergedRowCount() + (expandCount - 1) * expandPerSize);
			// A head taller than the block already spans past it, so it is stretched over the
			// inserted rows instead of being copied.
			setMergeInfo(rowIndex, colIndex, mergeInfo, false);
			return;
		}

		final BillMetaField field = cell.field;
		// 扩展后合并格子
		if (isLeftCol && field != null && field.showModeAfterExpandIsMerge()) {
			// An unmerged cell is first made a 1x1 head so it can be stretched across the copies.
			if (mergeInfo == null) {
				mergeInfo = new MergeInfo(true, 1, 1);
				this.rows.get(rowIndex).get(colIndex).mergeInfo = mergeInfo;
			}
			// The merge only works when the head is exactly as tall as the block; height 1 against
			// a block of 2 throws.
			if (mergeInfo.isMergedHead() && mergeInfo.getMergedRowCount() == expandPerSize) {
				mergeInfo.setMergedRowCount(mergeInfo.getMergedRowCount() + (expandCount - 1) * expandPerSize);
				setMergeInfo(rowIndex, colIndex, mergeInfo, false);
				return;
			} else {
				throw new RuntimeException("扩展后合并单元格,行扩展单元格左边的单元格行:" + rowIndex + "列:" + colIndex + "的行高必须和行扩展单元格相同.");
			}
		}
		// 扩展后,只显示头,扩展出的格子不带字段
		if (isLeftCol && field != null && field.showModeAfterExpandIsOnlyHead()) {
			// For a block taller than one row the cell must be a head exactly as tall as the
			// block.
			if (expandPerSize > 1
					&& (mergeInfo == null || !mergeInfo.isMergedHead() || mergeInfo.getMergedRowCount() != expandPerSize)) {
				throw new RuntimeException("扩展后只显示头,行扩展单元格左边的单元格行:" + rowIndex + "列:" + colIndex
						+ "的行高必须和行扩展单元格相同.");
			}
			// Copies get a cell without a field but with a copy of the merge, so the field appears
			// only in the template block.
			for (int j = 1; j < expandCount; j++) {
				MergeInfo newMergeInfo = mergeInfo != null ? new MergeInfo(mergeInfo) : null;
				// 盖上新格子
				final Cell newCell = new Cell(null, newMergeInfo);
				final int newRowIndex = rowIndex + j * expandPerSize;
				this.rows.get(newRowIndex).set(colIndex, newCell);
				setMergeInfo(newRowIndex, colIndex, newMergeInfo, false);
			}
			return;
		}

		// Default case: each cell with a field, or each merge head, in the block is copied to the
		// same offset in every copy; covered cells are left for setMergeInfo to fill.
		for (int i = 0; i < expandPerSize; i++) {
			// 处理自己的列的格子
			final Cell orgCell = this.rows.get(rowIndex + i).get(colIndex);
			final BillMetaField orgField = orgCell.field;
			final MergeInfo orgMergeInfo = orgCell.mergeInfo;
			if (orgField != null || (orgMergeInfo != null && orgMergeInfo.isMergedHead())) {
				for (int j = 1; j < expandCount; j++) {
					MergeInfo newMergeInfo = orgMergeInfo != null ? new MergeInfo(orgMergeInfo) : null;
					// 盖上新格子
					final Cell newCell = new Cell(orgField, newMergeInfo);
					final int newRowIndex = rowIndex + i + j * expandPerSize;
					this.rows.get(newRowIndex).set(colIndex, newCell);
					setMergeInfo(newRowIndex, colIndex, newMergeInfo, false);
				}
			}
		}
		return;
	}

	/**
	 * Clones a data field for value index: registers it under orgField in
	 * fieldAndExpandedFieldsTrees, names it key_index, places it at colIndex and in the parent
	 * table, links it back and marks it Expand. A DB-located field moves to the grid's expand
	 * table, and any parsed global formula is cloned and rewritten for the copy.
	 */
	private BillMetaField genExpandDataField(BillMetaField orgField, int index, int colIndex) throws Throwable {
		BillMetaField field = (BillMetaField) orgField.deepClone();
		this.fieldAndExpandedFieldsTrees.add(orgField, field);
		field.Key += "_" + index;
		field.GridIndex = orgField.GridIndex;
		field.setColIndexInExpandedGrid(colIndex);
		this.grid.getParentLinkedTable().MetaFields.Add(field);
		if (field.getDBLocation() > 0) {
			// DB扩展
			field.setDBLocation(this.grid.ExpandTblIndex);
		}
		field.setLinkDataFld(orgField);
		field.Expand = true;
		// 每个扩展字段使用一份复制的公式
		ParsedExp orgParsedExp = this.processGlobalFormula.getParsedExp(orgField);
		if (orgParsedExp != null) {
			ParsedExp parsedExp = orgParsedExp.clone();
			this.processGlobalFormula.replaceExpandFieldNode(field, parsedExp);
			this.processGlobalFormula.setParsedExp(field, parsedExp);
		}
		// The original's column index becomes -1, as its clones now occupy the grid.
		orgField.setColIndexInExpandedGrid(-1);
		return field;
	}

	/**
	 * Widens a merge in a row above a column-expanding cell so it spans the inserted columns. An
	 * unmerged cell first becomes a 1x1 head, and a covered cell defers to its head in the same
	 * row. A head at column 2 with width 1, above a width-1 expansion at column 2 with 3 values,
	 * passes the span test and becomes width 3; a head that does not reach colIndex +
	 * expandPerSize throws.
	 */
	private void expandColTopRowMergeInfo(int rowIndex, int colIndex, int expandCount, int expandPerSize) {
		if (expandCount == 1) {
			return;
		}
		MergeInfo mergeInfo = this.rows.get(rowIndex).get(colIndex).mergeInfo;
		if (mergeInfo == null) {
			mergeInfo = new MergeInfo(true, 1, 1);
			this.rows.get(rowIndex).get(colIndex).mergeInfo = mergeInfo;
		}
		int headColIndex;
		MergeInfo headMergeInfo;
		if (!mergeInfo.isMergedHead()) {
			if (mergeInfo.getHeadRowIndex() == rowIndex) {
				headColIndex = mergeInfo.getHeadColumnIndex();
				headMergeInfo = this.rows.get(rowIndex).get(headColIndex).mergeInfo;
			} else {
				// The head lies in an earlier row, whose own call widens it.
				return;
			}
		} else {
			headColIndex = colIndex;
			headMergeInfo = mergeInfo;
		}
		if (headColIndex + headMergeInfo.getMergedColumnCount() >= colIndex + expandPerSize) {
			headMergeInfo.setMergedColumnCount(headMergeInfo.getMergedColumnCount() + (expandCount - 1) * expandPerSize);
			setMergeInfo(rowIndex, headColIndex, headMergeInfo, false);
			return;
		}
		throw new RuntimeException("列扩展单元格上面的单元格的列宽不能小于列扩展单元格.");
	}

	/**
	 * Makes (rowIndex, colIndex) the head of the block mergeInfo describes: every cell in the
	 * block is marked as covered by that head, a null slot left by expansion becomes an empty
	 * covered cell, and the head's own mergeInfo is put back last because the loop overwrote it
	 * too. A null mergeInfo does nothing.
	 */
	private void setMergeInfo(int rowIndex, int colIndex, MergeInfo mergeInfo, boolean check) {
		if (mergeInfo == null) {
			return;
		}
		MergeInfo sonMergeInfo = new MergeInfo(false, rowIndex, colIndex);
		for (int i = rowIndex; i < rowIndex + mergeInfo.getMergedRowCount(); i++) {
			for (int j = colIndex; j < colIndex + mergeInfo.getMergedColumnCount(); j++) {
				// With check on, only cells off both the head's row and its column are tested for
				// an existing merge or field.
				if (check && (i != rowIndex && j != colIndex)
						&& (this.rows.get(i).get(j).mergeInfo != null || this.rows.get(i).get(j).field != null)) {
					throw new RuntimeException("合并范围重复");
				}
				Cell cell = this.rows.get(i).get(j);
				if (cell == null) {// 扩展时插入的空位还没有格子
					cell = new Cell(null, new MergeInfo(sonMergeInfo));
					this.rows.get(i).set(j, cell);
				} else {
					// Existing cells share one covered-cell object, while cells created above get
					// their own copy.
					cell.mergeInfo = sonMergeInfo;
				}
			}
		}
		this.rows.get(rowIndex).get(colIndex).mergeInfo = mergeInfo;
	}

	/**
	 * Clones the field shown in the expanded cell itself: key_index, added to the parent table,
	 * the value's text as default, no DB location, and recorded under orgField's linked data field
	 * in fieldAndExpandedSrcFieldsTrees.
	 */
	private BillMetaField genExpendFixCell(BillMetaField orgField, int index, Object value) {
		BillMetaField field = (BillMetaField) orgField.deepClone();
		field.Key += "_" + index;
		this.grid.getParentLinkedTable().MetaFields.Add(field);
		field.HasDefaultValue = true;
		field.DefaultValue = value.toString();
		field.setDBLocation(0);
		fieldAndExpandedSrcFieldsTrees.add(orgField.getLinkDataFld(), field);
		return field;
	}

	/**
	 * Makes room for a column expansion. With more than one value it inserts
	 * (values-1)*expandPerSize null cells into every row and as many null columns after the
	 * template block, then shifts stored column indexes; no value hides the block, one value
	 * changes nothing. For example 3 values of width 2 at column 4 insert 4 slots at index 6.
	 */
	private void matrixExpandCol(int colIndex, int expandCount, int expandPerSize) {
		if (expandCount > 1) {
			// One list of nulls serves every row, as addAll copies its elements into each row.
			final List<Cell> emptyList = Arrays.asList(new Cell[(expandCount - 1) * expandPerSize]);
			for (final Row row : this.rows) {
				// 先处理行的格子
				row.addAll(colIndex + expandPerSize, emptyList);
			}
			// 再处理列
			this.cols.addAll(colIndex + expandPerSize,
					Arrays.asList(new Column[(expandCount - 1) * expandPerSize]));
			// Fields of this grid at or right of the insertion point move right by the inserted
			// count, keeping their stored column index in step with the matrix.
			insertColsAfterIndex(colIndex + expandPerSize, expandPerSize * (expandCount - 1));
			// Row-expansion fields at or right of the expanded block move with the inserted columns.
			if (this.maxColIndexHasExpandRow >= colIndex) {
				this.maxColIndexHasExpandRow += expandPerSize * (expandCount - 1);
			}
		} else if (expandCount == 0) {
			for (int i = 0; i < expandPerSize; i++) {
				this.cols.get(colIndex + i).setColumnHide(true);
			}
		}
	}

	/**
	 * Shifts the expanded-grid column index of this grid's meta fields at or after colIndex by
	 * count; fields of other grids are ignored.
	 */
	private void insertColsAfterIndex(int colIndex, int count) {
		for (final BillMetaField field : this.grid.getParentLinkedTable().MetaFields) {
			if (field.GridIndex == this.gridIndex && field.getColIndexInExpandedGrid() >= colIndex) {
				field.setColIndexInExpandedGrid(field.getColIndexInExpandedGrid() + count);
			}
		}
	}

	/**
	 * Row counterpart of matrixExpandCol: inserts (values-1)*expandPerSize null rows after the
	 * template block, then reapplies each merge head below the expanded block so its covered cells
	 * record the new indexes. No value hides the block, one value changes nothing.
	 */
	private void matrixExpandRow(int rowIndex, int expandCount, int expandPerSize) {
		if (expandCount > 1) {
			List<Row> emptyList = Arrays.asList(new Row[(expandCount - 1) * expandPerSize]);
			this.rows.addAll(rowIndex + expandPerSize, emptyList);
			// 处理这个行扩展字段下方的mergeInfo
			final int rowCount = this.rows.size();
			final int colCount = this.cols.size();
			Row row;
			MergeInfo mergeInfo;
			// 这个行扩展字段下方的所有行都要受影响
			for (int rowIndexAfter = rowIndex + expandCount * expandPerSize; rowIndexAfter < rowCount; rowIndexAfter++) {
				row = this.rows.get(rowIndexAfter);
				for (int colIndex = 0; colIndex < colCount; colIndex++) {
					mergeInfo = row.get(colIndex).mergeInfo;
					if (mergeInfo == null || !mergeInfo.isMergedHead()) {
						continue;
					}
					setMergeInfo(rowIndexAfter, colIndex, mergeInfo, false);
				}
			}
		} else if (expandCount == 0) {
			for (int i = 0; i < expandPerSize; i++) {
				this.rows.get(rowIndex + i).setRowHide(true);
			}
		}
	}

	private void addDataRowGroup(DataRowGroup dataRowGroup) {
		if (this.dataRowGroups == null) {
			this.dataRowGroups = new ArrayList<DataRowGroup>();
		}
		this.dataRowGroups.add(dataRowGroup);
	}

	/**
	 * Throws when no group was found.
	 */
	public DataRowGroup getDataRowGroup(int index) {
		if (this.dataRowGroups == null) {
			throw new RuntimeException("Not exist");
		}
		return this.dataRowGroups.get(index);
	}

	public int getDataRowGroupSize() {
		if (this.dataRowGroups == null) {
			return 0;
		}
		return this.dataRowGroups.size();
	}

	/**
	 * Walks the rows once: consecutive data rows form the data range, the first subtotal row
	 * before data sets the start index and the last one after data the end index, and a fixed row
	 * closes the group and resets all four indexes; other rows are ignored. Rows F, S, D, D, S, F
	 * give data 2-3 with subtotal indexes 1 and 4. Subtotal rows without data throw, as does more
	 * than one group.
	 */
	private void calcDataRowGroup() {
		int rowIndex = 0;
		int startDataRowIndex = -1;
		int endDataRowIndex = -1;
		int startSubTotalRowIndex = -1;
		int endSubTotalRowIndex = -1;
		for (final Row row : this.rows) {
			if (row.isDataRow()) {

				if (startDataRowIndex == -1) {
					endDataRowIndex = rowIndex;
					startDataRowIndex = rowIndex;
				} else {

					endDataRowIndex = rowIndex;
				}
			} else if (row.isSubTotalRow()) {

				// Only the first subtotal row before the data is kept, while after the data each
				// later one replaces the end index.
				if (startDataRowIndex == -1 && startSubTotalRowIndex == -1) {
					startSubTotalRowIndex = rowIndex;
				} else if (startDataRowIndex != -1) {
					endSubTotalRowIndex = rowIndex;
				}
			} else if (row.isFixedRow()) {

				if (startDataRowIndex != -1) {
					DataRowGroup dataRowGroup = new DataRowGroup(this, startDataRowIndex, endDataRowIndex,
							startSubTotalRowIndex, endSubTotalRowIndex);
					addDataRowGroup(dataRowGroup);
				} else if (startDataRowIndex == -1 && startSubTotalRowIndex != -1) {
					// 汇总行不应该独立存在
					throw new RuntimeException("汇总行不应该独立存在");
				}
				// 计算完一组后,重置
				endSubTotalRowIndex = -1;
				startSubTotalRowIndex = -1;
				endDataRowIndex = -1;
				startDataRowIndex = -1;
			}
			rowIndex++;
		}

		// 最后一组之后可能没有固定行,这里收尾
		if (startDataRowIndex != -1) {
			// A group that runs to the last row has no closing fixed row and is added here.
			DataRowGroup dataRowGroup = new DataRowGroup(this, startDataRowIndex, endDataRowIndex, startSubTotalRowIndex,
					endSubTotalRowIndex);
			addDataRowGroup(dataRowGroup);
		} else if (startDataRowIndex == -1 && startSubTotalRowIndex != -1) {
			// 汇总行不应该独立存在
			throw new RuntimeException("汇总行不应该独立存在");
		}

		if (getDataRowGroupSize() > 1) {
			throw new RuntimeException("当前的平台只能处理一个数据行组,"+"目前有" + getDataRowGroupSize() + "个数据行组,请修改配置.");
		}
	}

	/**
	 * Lists each column's default field in column order; the entries are set by
	 * calcColDefaultField during init.
	 */
	public ArrayList<BillMetaField> getColDefaultFields() {
		final ArrayList<BillMetaField> result = new ArrayList<BillMetaField>();
		for (final Column col : this.cols) {
			result.add(col.defaultField);
		}
		return result;
	}

	public Column getCol(int colIndex) {
		return this.cols.get(colIndex);
	}

	public int getColCount() {
		if (this.cols == null) {
			return 0;
		}
		return this.cols.size();
	}

	public BillMetaField getColDefaultField(int colIndex) {
		return this.cols.get(colIndex).defaultField;
	}

	/**
	 * Picks a field to stand for each column: from the first data row of the group, else the first
	 * row with fix values, else row 0; an empty cell there falls back to the topmost field in that
	 * column. A column with no field anywhere throws.
	 */
	private void calcColDefaultField() {
		Row defaultRow = null;
		if (getDataRowGroupSize() > 0) {
			defaultRow = this.rows.get(this.getDataRowGroup(0).startIndex);
		} else {
			for (final Row row : this.rows) {
				if (row.fixValue.size() > 0) {
					defaultRow = row;
					break;
				}
			}
		}
		if (defaultRow == null) {
			defaultRow = this.rows.get(0);
		}
		final int colCount = defaultRow.size();
		for (int colIndex = 0; colIndex < colCount; colIndex++) {
			BillMetaField defaultField = defaultRow.get(colIndex).field;
			if (defaultField == null) {
				int rowCount = this.rows.size();
				for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
					defaultField = this.rows.get(rowIndex).get(colIndex).field;
					if (defaultField != null) {
						break;
					}
				}
			}
			if (defaultField != null) {
				this.cols.get(colIndex).defaultField = defaultField;
			} else {
				throw new RuntimeException("第" + colIndex + "列所有的字段都为null,请修改配置.");
			}
		}
	}

	public Row getRow(int rowIndex) {
		return this.rows.get(rowIndex);
	}

	/**
	 * Resets the stored row index of every cell below rowIndex to its current list position.
	 */
	public void insertRowAfterIndex(int rowIndex, int count) {
		final int rowCount = this.rows.size();
		for (int i = rowIndex + 1; i < rowCount; i += 1) {
			final Row r = this.rows.get(i);
			for (Cell cell : r.cells) {
				if (cell != null) {
					cell.rowIndex = i;
				}
			}
		}
	}

	public int getRowCount() {
		return this.rows.size();
	}

	/**
	 * Replaces the grid's rows with the expanded ones, writes the merge keys, calls the grid's
	 * afterRead and attaches this matrix. A row whose key the grid already holds is renamed R_
	 * plus its position, so a copy at position 7 becomes R_7.
	 */
	private void updateBillMetaUIGrid() throws Throwable {
		this.grid.rows.Clear();
		int rowIndex = 0;
		for (final Row row : this.rows) {
			BillMetaUIGridRow metaRow = row.toBillMetaUIGridRow();
			if (!this.grid.rows.exists(metaRow.Key)) {
				metaRow.Key = metaRow.Key;
			} else {
				metaRow.Key = "R_" + rowIndex;
			}
			rowIndex++;
			this.grid.rows.Add(metaRow);
		}
		mergeInfoToMergeFieldKeys();
		this.grid.rows.afterRead();
		this.grid.setMatrix(this);
	}

	/**
	 * Records each cell's final row and column and moves every placed field's column index to
	 * where it now sits; a field found in several cells keeps the last position visited, scanning
	 * rows top-down and columns left to right.
	 */
	private void setFieldColIndex() {
		final int colCount = this.cols.size();
		final int rowCount = this.rows.size();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			final Row row = this.rows.get(rowIndex);
			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				final Cell cell = row.get(colIndex);
				if (cell != null) {
					cell.rowIndex = rowIndex;
					cell.columnIndex = colIndex;
					final BillMetaField field = row.get(colIndex).field;
					if (field != null) {
						field.setColIndexInExpandedGrid(colIndex);
					}
				}
			}
		}
	}

	/**
	 * Returns the rows whose cell in the field's column holds that same field object. For an
	 * expanded field the first Expand clone linked to it is used instead, giving the rows of that
	 * copy's column; a row-expanded field shared by all copies yields every copy row.
	 */
	public int[] getRowIndexesHasDataField(BillMetaField field) {
		BillMetaField expandField = null;
		for (BillMetaField tmp : this.grid.getParentLinkedTable().MetaFields) {
			if (tmp.Expand && field.equals(tmp.getLinkDataFld())) {
				expandField = tmp;
				break;
			}
		}
		if (expandField == null) {
			expandField = field;
		}
		IntArrayList result = new IntArrayList();
		final int rowCount = this.getRowCount();
		final int colIndex = expandField.getColIndexInExpandedGrid();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			if (expandField == this.getRow(rowIndex).get(colIndex).field) {
				result.add(rowIndex);
			}
		}
		return result.toIntArray();
	}

	/**
	 * Finds the cell holding this exact field object, searching the given row first when rowIndex
	 * is not negative and then all rows from the top; throws when no cell holds it.
	 */
	public Cell getCell(int rowIndex, BillMetaField metaField) {
		if (rowIndex >= 0) {// 寄主行优先
			Row row = this.getRow(rowIndex);
			for (Cell cell : row.cells) {
				if (cell != null && cell.field == metaField) {
					return cell;
				}
			}
		}
		final int rowCount = this.getRowCount();
		for (int rowI = 0; rowI < rowCount; rowI += 1) {
			Row r = this.getRow(rowI);
			for (Cell cell : r.cells) {
				if (cell != null && cell.field == metaField) {
					return cell;
				}
			}
		}
		throw new RuntimeException("找不到" + metaField.Key + "对应的单元格,可能是配置错误.");
	}

	/**
	 * Builds the fix values for a field's cell in a row by merging cell, row, column and grid fix
	 * values in that order; since combineFixValue never overwrites, the earliest source wins, so a
	 * key set to 1 by the row and 2 by the column comes out as 1. The result is also printed to
	 * standard output.
	 */
	public FixValue getFixValue(int rowIndex, BillMetaField metaField) {
		Row row = this.getRow(rowIndex);
		int colIndex = metaField.getColIndexInExpandedGrid();
		Column col = this.cols.get(colIndex);
		Cell cell = row.get(colIndex);
		FixValue result = new FixValue();
		result = combineFixValue(result, cell.fixValue);
		result = combineFixValue(result, row.fixValue);
		result = combineFixValue(result, col.fixValue);
		result = combineFixValue(result, this.fixValue);

		System.out.println("fixValue:" + result);
		return result;
	}

	/**
	 * Adds only keys that target lacks, so earlier values are never overwritten. The target
	 * itself is changed and returned.
	 */
	private FixValue combineFixValue(FixValue target, FixValue source) {
		if (source == null || source.size() == 0) {
			return target;
		}
		for (Iterator<String> it = source.keyIterator(); it.hasNext();) {
			String key = it.next();
			if (!target.existKey(key)) {
				target.setKeyValue(key, source.getValue(key), source.getCell(key));
			}
		}
		return target;
	}

	/**
	 * Renders a tab-separated table of field keys with row and column numbers, using - for empty
	 * cells.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("R\\C");
		int colCount = 0;
		if (this.cols != null) {
			colCount = this.cols.size();
		}
		for (int colIndex = 0; colIndex < colCount; colIndex++) {
			sb.append("\t").append(colIndex);
		}
		int rowCount = this.rows.size();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			sb.append("\n").append(rowIndex);
			Row row = this.rows.get(rowIndex);
			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				BillMetaField field = row.get(colIndex).field;
				sb.append("\t").append(field == null ? "-" : field.Key);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps each original data field to the clones genExpandDataField made from it.
	 */
	FieldAndExpandedFieldsTrees fieldAndExpandedFieldsTrees = new FieldAndExpandedFieldsTrees();
	/**
	 * Maps a linked data field to the fixed-cell clones genExpendFixCell made for it.
	 */
	FieldAndExpandedFieldsTrees fieldAndExpandedSrcFieldsTrees = new FieldAndExpandedFieldsTrees();

	/**
	 * Returns the first clone of srcField whose column fix value passes isPartofMapValue against
	 * the target field's column fix value, or null when none does.
	 */
	public BillMetaField getExpandedFieldByTargetField(BillMetaField srcField, BillMetaField targetField)
			throws Throwable {
		ArrayList<BillMetaField> expandedFields = fieldAndExpandedFieldsTrees.getExpandedFields(srcField);
		FixValue colFixValue = this.cols.get(targetField.getColIndexInExpandedGrid()).fixValue;
		for (BillMetaField expandedField : expandedFields) {
			if (colFixValue.isPartofMapValue(this.cols.get(expandedField.getColIndexInExpandedGrid()).fixValue)) {
				return expandedField;
			}
		}
		return null;
	}

	public List<BillMetaField> getExpandedTarFields(BillMetaField targetField) throws Throwable {
		ArrayList<BillMetaField> expandedFields = fieldAndExpandedFieldsTrees.getExpandedFields(targetField);
		return expandedFields;
	}

	public List<String> getExpandedTarFieldKeys(BillMetaField targetField) throws Throwable {
		ArrayList<BillMetaField> expandedFields = fieldAndExpandedFieldsTrees.getExpandedFields(targetField);
		ArrayList<String> srcList = new ArrayList<String>();
		for (BillMetaField oField : expandedFields) {
			srcList.add(oField.Key);
		}
		return srcList;
	}

	public List<BillMetaField> getExpandedSrcFields(BillMetaField srcField) throws Throwable {
		ArrayList<BillMetaField> expandedFields = fieldAndExpandedSrcFieldsTrees.getExpandedFields(srcField);
		return expandedFields;
	}

	/**
	 * Returns the keys of getExpandedSrcFields in the same order, or null when no clones were
	 * recorded for the field.
	 */
	public List<String> getExpandedSrcFieldKeys(BillMetaField srctField) throws Throwable {
		List<BillMetaField> expandedFields = getExpandedSrcFields(srctField);
		if (expandedFields != null) {
			ArrayList<String> srcList = new ArrayList<String>();
			for (BillMetaField oField : expandedFields) {
				srcList.add(oField.Key);
			}
			return srcList;
		}
		return null;
	}

	/**
	 * True when fieldAndExpandedFieldsTrees holds a clone list for the field.
	 */
	public boolean isFieldExpandToMoreFields(BillMetaField field) {
		ArrayList<BillMetaField> expandedFields = fieldAndExpandedFieldsTrees.getExpandedFields(field);
		return expandedFields != null;
	}
}
