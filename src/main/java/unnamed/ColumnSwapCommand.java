/*
 * An undoable command that swaps two table-model columns, selects the destination column and
 * redraws the grid. Undo reverses the index order and selects the source column again.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class ColumnSwapCommand implements IBaseCmd {
	private BillFormGrid2 grid = null;

	private BillFormTableModel2 tableModel = null;

	private int fromColumn = -1;

	private int toColumn = -1;

	public ColumnSwapCommand(final BillFormGrid2 grid, final BillFormTableModel2 tableModel, final int fromColumn, final int toColumn) {
		this.grid = grid;
		this.tableModel = tableModel;
		this.fromColumn = fromColumn;
		this.toColumn = toColumn;
	}

	@Override
	public final boolean doCmd() {
		this.tableModel.swapColumn(this.fromColumn, this.toColumn);
		this.grid.setSelectedColumn(this.toColumn, false);
		this.grid.redraw();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		// doCmd and undoCmd must run as a pair on the same model state, or the stored indices may
		// no longer point at the same columns.
		this.tableModel.swapColumn(this.toColumn, this.fromColumn);
		this.grid.setSelectedColumn(this.fromColumn, false);
		this.grid.redraw();
		return true;
	}
}
