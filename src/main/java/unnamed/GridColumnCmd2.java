/*
 * Undoable designer command that adds field columns to a grid and removes them on undo. The first
 * doCmd registers one column placeholder in ColumnSelection. Every doCmd then adds, for each held
 * ColumnInfo, a column mapping fromField to toField through BillGridHelper and focuses it. undoCmd
 * removes the columns at the stored indexes. Both paths refresh the grid size, repaint the form
 * and return true.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class GridColumnCmd2 implements IBaseCmd {
	private BillForm form = null;
	private BillFormGrid2 grid = null;
	private BillFormTableModel2 tableModel = null;
	private int insertIndex = -1;
	private boolean reverse = true;
	private BillMetaLinkedTable metaTable = null;
	private boolean firstRun = true;
	private ColumnSelection columnHolder = null;
	private BillMetaField fromField = null;
	private BillMetaField toField = null;

	public GridColumnCmd2(BillForm form, ControlGrid2 grid, int insertIndex, BillMetaField fromField, BillMetaField toField, BillMetaLinkedTable metaTable) {
		this.form = form;
		this.grid = grid.getGrid();
		this.tableModel = grid.getGrid().getModel();
		this.insertIndex = insertIndex;
		this.columnHolder = new ColumnSelection(grid);
		this.fromField = fromField;
		this.toField = toField;
		this.metaTable = metaTable;
	}

	@Override
	public final boolean doCmd() {
		if (this.firstRun) {
			// With reverse true, as it is set, the two post-increments leave insertIndex unchanged
			// and make index one past it: insertIndex 3 gives index 4.
			int index = (this.insertIndex++);
			if (this.reverse) {
				index = (this.insertIndex--);
			}
			this.columnHolder.addColumnHolder(index, false);
			// Clearing the flag keeps a redo from registering a second placeholder.
			this.firstRun = false;
		}
		boolean result = applyColumns(false);
		return result;
	}
	@Override
	public final boolean undoCmd() {
		return applyColumns(true);
	}

	private boolean applyColumns(boolean remove) {
		for (ColumnInfo info : this.columnHolder.columns) {
			if (remove) {
				this.grid.removeColumn(info.index);
			} else {
				BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
				int columnIndex = helper.addFieldColumn(info.index, this.fromField, this.toField, this.metaTable);
				int rowIndex = grid.getSelectedRow();
				// With no selected row, focus goes to row 0 of the new column.
				if (rowIndex < 0) {
					rowIndex = 0;
				}
				this.grid.setFocusCell(rowIndex, columnIndex);
			}
		}
		this.grid.forceFireResize();
		this.form.repaint();
		return true;
	}
}
