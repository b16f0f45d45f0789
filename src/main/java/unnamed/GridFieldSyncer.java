/*
 * Rebuilds a target grid so it lists the fields gathered in fieldMap, one appended row per field
 * in the map's key order. Each row gets the field key in column 1 and its default formula in
 * column 2, and the field object is attached to the column-2 cell. Callers fill fieldMap before
 * calling syncRows. The targetModel field holds the source grid's model, not the target's.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.TreeMap;

public final class GridFieldSyncer {
	private BillFormGrid2 sourceGrid;
	public BillFormTableModel2 targetModel;
	BillFormGrid2 targetGrid;
	public TreeMap fieldMap;

	public GridFieldSyncer(BillFormGrid2 sourceGrid, final BillFormGrid2 targetGrid) {
		this.sourceGrid = null;
		this.targetModel = null;
		this.targetGrid = null;
		this.fieldMap = null;
		this.sourceGrid = sourceGrid;
		this.targetModel = this.sourceGrid.getModel();
		this.targetGrid = targetGrid;
		this.fieldMap = new TreeMap();
	}

	final public void syncRows() {
		BillFormTableModel2 ctmodel = this.targetGrid.getModel();
		int rowCunt;
		// Removes rows from the bottom down to index 1, so row 0 always survives; for example,
		// five rows shrink to just row 0 before the new rows are appended.
		for (int iRow = rowCunt = ctmodel.getRowCount(), i = iRow - 1; i > 0; --i) {
			ctmodel.removeRow(i);
		}
		for (final Object item : this.fieldMap.values()) {
			final BillMetaField field = (BillMetaField) item;
			// An index of -1 appends, and the returned row index is then filled by syncRow.
			int row = ctmodel.insertRow(-1, true);
			this.syncRow(row, field);
		}
		this.targetGrid.fillFixedColumnLabel();
		this.targetGrid.redraw();
	}

	final public void syncRow(int row, BillMetaField field) {
		BillFormTableModel2 ctmodel = this.targetGrid.getModel();
		ctmodel.setValueAt(field.Key, row, 1);
		ctmodel.setValueAt(field.DefaultFormulaValue, row, 2);

		BillFormCell2 cell = ctmodel.getCell(row, 2);
		// Keeps the field object on the cell, so code that reads userData can find which field the
		// row came from.
		cell.userData = field;
	}
}
