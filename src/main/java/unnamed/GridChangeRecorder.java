/*
 * Records grid rows and columns by index, optionally together with data taken from the grid's
 * table model and helper. Each record list is created lazily on the first add, so it stays null
 * until used.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

import java.util.ArrayList;

public final class GridChangeRecorder {
	ControlGrid2 grid = null;
	BillFormTableModel2 model = null;
	ArrayList rowRecords = null;
	ArrayList columnRecords = null;

	public GridChangeRecorder(ControlGrid2 grid) {
		this.grid = grid;
		this.model = grid.getGrid().getModel();
	}

	public final void addRowRecord(int rowIndex, boolean addRowData) {
		if (this.rowRecords == null) {
			this.rowRecords = new ArrayList();
		}

		// Without addRowData the record holds only the index; with it, the cell info and a clone
		// of the row are captured at the time of the call.
		RowHolder rw = new RowHolder(rowIndex);
		if (addRowData) {
			BillGridHelper2 helper = BillGridHelper2.getInstance(this.grid);
			rw.cellInfo = helper.getRowInfo(rowIndex);
			BillFormRow2 row = this.model.getRowByIndex(rowIndex).cloneRow();
			rw.row = row;
		}
		this.rowRecords.add(rw);
	}

	public final void addColumnRecord(int columnIndex, boolean addColumnData) {
		if (this.columnRecords == null) {
			this.columnRecords = new ArrayList();
		}
		// Column records mirror row records: the index is always kept, while the cloned column and
		// its cells are kept only when addColumnData is true.
		ColumnGroup col = new ColumnGroup(columnIndex);
		if (addColumnData) {
			BillGridHelper2 helper = BillGridHelper2.getInstance(this.grid);
			BillFormColumn2 column = this.model.getColumnByIndex(columnIndex).cloneColumn();
			col.column = column;
			col.children = helper.getColumnCells(columnIndex);
		}
		this.columnRecords.add(col);
	}
}
