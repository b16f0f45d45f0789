/*
 * One row of a grid during expansion, holding a cell per column plus the row's fixed values. The
 * meta row from before expansion is final and answers the row-type questions. The meta row after
 * expansion stays null until toBillMetaUIGridRow builds it from the current cells.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.common.datatype.BKBookmark;

import java.util.ArrayList;
import java.util.List;

public class Row {
	ArrayList<Cell> cells;
	public FixValue fixValue;

	private final BillMetaUIGridRow metaRowBeforeExpand;

	private BillMetaUIGridRow metaRowAfterExpand;

	public Row(BillMetaUIGridRow metaRow) {
		this.fixValue = new FixValue();
		this.metaRowBeforeExpand = metaRow;
		cells = new ArrayList<Cell>();
	}

	public Row(Row row) {
		this(row, false);
	}

	/**
	 * Copies the fixed values and both meta rows. For each column it creates a fresh Cell, taking
	 * over the source field only when isCloneField is true, so the new row never shares Cell
	 * objects.
	 */
	public Row(Row row, boolean isCloneField) {
		this.fixValue = new FixValue(row.fixValue);
		this.metaRowBeforeExpand = row.metaRowBeforeExpand;
		this.metaRowAfterExpand = row.metaRowAfterExpand;
		int colCount = row.cells.size();
		cells = new ArrayList<Cell>();
		for (int colIndex = 0; colIndex < colCount; colIndex++) {
			cells.add(new Cell(isCloneField ? row.cells.get(colIndex).field : null));
		}
	}

	public int size() {
		return cells.size();
	}

	/**
	 * A null slot is filled with a new empty Cell on first access, so callers always get a Cell
	 * back.
	 */
	public Cell get(int colIndex) {
		Cell cell = cells.get(colIndex);
		if (cell == null) {
			// 在动态ArrayList<Cell> contents;中展开的时候只增不减,所以这里需要动态生成Cell.
			cell = new Cell(null);
			cells.set(colIndex, cell);
		}
		return cell;
	}

	public void add(Cell cell) {
		cells.add(cell);
	}

	public void set(int i, Cell cell) {
		cells.set(i, cell);
	}

	public void addAll(int i, List<Cell> list) {
		cells.addAll(i, list);
	}

	public void remove(int index) {
		cells.remove(index);
	}

	/**
	 * Null until toBillMetaUIGridRow has run.
	 */
	public BillMetaUIGridRow getMetaRow() {
		return this.metaRowAfterExpand;
	}

	public String getMetaRowKeyBeforeExpand() {
		return this.metaRowBeforeExpand.Key;
	}

	public boolean isFixedRow() {
		return this.metaRowBeforeExpand.isFixedRow();
	}

	public boolean isSubTotalRow() {
		return this.metaRowBeforeExpand.isSubTotalRow();
	}

	public boolean isDataRow() {
		return this.metaRowBeforeExpand.isDataRow();
	}

	private boolean isRowHide = false;
	private BKBookmark virtualRstBookmark;

	public boolean isRowHide() {
		return this.isRowHide;
	}

	public void setRowHide(boolean isRowHide) {
		this.isRowHide = isRowHide;
	}

	/**
	 * Deep-clones the pre-expansion meta row and gives it the cells' fields in column order. For
	 * fixed rows it also carries over the hide flag. The result is cached as the post-expansion
	 * meta row.
	 */
	public BillMetaUIGridRow toBillMetaUIGridRow() throws Throwable {
		BillMetaUIGridRow result = (BillMetaUIGridRow) this.metaRowBeforeExpand.deepClone();
		result.setColFields(this.getColFields());
		if (this.isFixedRow()) {
			((BillMetaUIGridFixRow) result).setRowHide(this.isRowHide());
		}

		metaRowAfterExpand = result;

		return result;
	}

	private ArrayList<BillMetaField> getColFields() {
		ArrayList<BillMetaField> result = new ArrayList<BillMetaField>();
		for (Cell cell : cells) {
			result.add(cell.field);
		}
		return result;
	}

	/**
	 * The argument must be non-null because equals is called on it; cells without a field simply
	 * fail to match.
	 */
	public boolean containsField(BillMetaField field) {
		for (Cell cell : cells) {
			if (field.equals(cell.field)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any cell's field has the Expand flag set.
	 */
	public boolean hasColumnExpand() {
		for (Cell cell : cells) {
			if (cell.field != null && cell.field.Expand) {
				return true;
			}
		}
		return false;
	}

	public BKBookmark getVirtualRstBookmark() {
		return virtualRstBookmark;
	}

	public void setVirtualRstBookmark(BKBookmark virtualRstBookmark) {
		this.virtualRstBookmark = virtualRstBookmark;
	}
}
