package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

/**
 * Undoable move of a grid column to another index: the columns between shift by one place, and
 * the moved column is selected at its new place. Undo moves it back.
 */
public final class ColumnMoveCmd implements IBaseCmd, com.vellelia.myerp.billform.common.IBaseCmd {
	private BillFormGrid2 grid;
	private BillFormTableModel2 model;
	private int fromColumn;
	private int toColumn;

	public ColumnMoveCmd(BillFormGrid2 grid, BillFormTableModel2 model, int fromColumn, int toColumn) {
		this.grid = grid;
		this.model = model;
		this.fromColumn = fromColumn;
		this.toColumn = toColumn;
	}

	@Override
	public final boolean doCmd() {
		this.move(this.fromColumn, this.toColumn);
		this.grid.redraw();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		this.move(this.toColumn, this.fromColumn);
		this.grid.redraw();
		return true;
	}

	private void move(int from, int to) {
		int step = from < to ? 1 : -1;
		for (int col = from; col != to; col += step) {
			this.model.swapColumn(col, col + step);
		}
		this.grid.setSelectedColumn(to, false);
	}
}
