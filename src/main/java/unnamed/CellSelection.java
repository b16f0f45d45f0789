package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The selected cells of a print table, in selection order. Each entry is an IntPair2 with the row
 * index in first and the column index in second. cells and selectedCells are the same list.
 */
public class CellSelection {

	public ArrayList selectedCells = new ArrayList();
	public ArrayList cells = this.selectedCells;

	public CellSelection() {
	}

	/** Adds the cell unless it is already selected. */
	public final void add(IntPair2 pos) {
		if (this.indexOf(pos) < 0) {
			this.selectedCells.add(pos);
		}
	}

	public final void addCell(IntPair2 pos) {
		this.add(pos);
	}

	public final void clear() {
		this.selectedCells.clear();
	}

	public final void clearSelection() {
		this.clear();
	}

	public final List getCells() {
		return this.selectedCells;
	}

	/** The first selected cell, or null when nothing is selected. */
	public final IntPair2 getFirstCell() {
		if (this.selectedCells.isEmpty()) {
			return null;
		}
		return (IntPair2) this.selectedCells.get(0);
	}

	public final IntPair2 getPosition() {
		return this.getFirstCell();
	}

	public final IntPair2 getCellPosition() {
		return this.getFirstCell();
	}

	/** Makes the given cell the only selected one. */
	public final void setPosition(IntPair2 pos) {
		this.clear();
		if (pos != null) {
			this.add(pos);
		}
	}

	/** Row indexes of the selected cells, ascending. */
	public final TreeSet<Integer> getMergedRowIndexes() {
		TreeSet<Integer> rows = new TreeSet<Integer>();
		for (Iterator it = this.selectedCells.iterator(); it.hasNext();) {
			rows.add(Integer.valueOf(((IntPair2) it.next()).first));
		}
		return rows;
	}

	public final TreeSet<Integer> getRowIndexes() {
		return this.getMergedRowIndexes();
	}

	public final TreeSet<Integer> getSelectedRowIndexes() {
		return this.getMergedRowIndexes();
	}

	public final TreeSet<Integer> getSelectedRows() {
		return this.getMergedRowIndexes();
	}

	/** Column indexes of the selected cells in the row, ascending. */
	public final TreeSet<Integer> getMergedCellIndexesInRow(int rowIndex) {
		TreeSet<Integer> columns = new TreeSet<Integer>();
		for (Iterator it = this.selectedCells.iterator(); it.hasNext();) {
			IntPair2 pos = (IntPair2) it.next();
			if (pos.first == rowIndex) {
				columns.add(Integer.valueOf(pos.second));
			}
		}
		return columns;
	}

	public final TreeSet<Integer> getColumnIndexes(int rowIndex) {
		return this.getMergedCellIndexesInRow(rowIndex);
	}

	private int indexOf(IntPair2 pos) {
		for (int i = 0; i < this.selectedCells.size(); i++) {
			IntPair2 p = (IntPair2) this.selectedCells.get(i);
			if (p.first == pos.first && p.second == pos.second) {
				return i;
			}
		}
		return -1;
	}
}
