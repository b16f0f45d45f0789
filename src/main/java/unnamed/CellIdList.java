/*
 * Holds a growable, ordered list of grid cell coordinates, which starts empty or with one given
 * cell.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;

import java.util.ArrayList;

public final class CellIdList {
	public ArrayList<CellID> cells;

	public CellIdList() {
		this.cells = new ArrayList<CellID>();
	}

	public CellIdList(int row, int column) {
		this.cells = new ArrayList<CellID>();
		this.cells.add(new CellID(row, column));
	}

	/**
	 * Appends without checking for duplicates, so the same row and column can appear more than
	 * once.
	 */
	final public void addCell(int row, int column) {
		this.cells.add(new CellID(row, column));
	}
}
