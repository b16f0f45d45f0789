/*
 * Undoable command that swaps two grid columns in the table model, selects the column's new
 * position and redraws. Undo swaps back and reselects the source index. Both calls always return
 * true.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

/**
 * 调换列位置的命令
 * 
 */
public final class SwapColumnCmd implements IBaseCmd {

	private BillFormGrid2 grid = null;	
	private BillFormTableModel2 tableModel = null;
	
	/** 要互换的源列 */
	private int fromColumn = -1;	
	
	/** 要互换的目标列 */
	private int toColumn = -1;
	
	public SwapColumnCmd(BillFormGrid2 grid, BillFormTableModel2 tableModel, int fromColumn, int toColumn) {
		this.grid = grid;
		this.tableModel = tableModel;
		this.fromColumn = fromColumn;
		this.toColumn = toColumn;
	}

	//执行互换
	@Override
	public final boolean doCmd() {		
		// The model is swapped before selecting so the selection lands on the moved column; e.g.
		// from 2 to 5 swaps them and selects 5, and undo selects 2.
		this.tableModel.swapColumn(this.fromColumn, this.toColumn);
		this.grid.setSelectedColumn(this.toColumn, false);
		this.grid.redraw();

		return true;
	}

	//撤消互换
	@Override
	public final boolean undoCmd() {
		this.tableModel.swapColumn(this.toColumn, this.fromColumn);
		this.grid.setSelectedColumn(this.fromColumn, false);
		this.grid.redraw();
		
		return true;
	}

}
