/*
 * Holds one grid's selection state: start and end rows and columns, a selected row and column
 * index that start at -1, and a cursor.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;

import java.awt.Cursor;

public final class GridSelectionState {
	BillFormColumn2 startColumn = null;
	BillFormColumn2 endColumn = null;
	JBillFormGrid grid = null;
	Cursor cursor = CursorHolder.defaultCursor;
	BillFormRow2 startRow = null;
	BillFormRow2 endRow = null;
	int selectedRow = -1;
	int selectedColumn = -1;

	/**
	 * Hidden so that instances are built through the constructor taking the grid.
	 */
	private GridSelectionState() {
	}

	public GridSelectionState(final JBillFormGrid grid) {
		this.grid = grid;
	}

}
