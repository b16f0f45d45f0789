/*
 * Undoable command that splits the merged cell holding the table's first selected cell, and can
 * merge it back. The constructor records each member cell of that merge before anything changes.
 * doCmd reselects the first recorded cell and unmerges it through CellMergeEditor. undoCmd
 * reselects all recorded cells and merges them again, so both calls depend on the same recorded
 * list and on the table's shared selection.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.List;

//  取消合并单元格的操作实现
public final class CellMergeCmd implements IPrintCmd {
	
	private PrintTable table = null;

	//  选择单元格地址集合
	private ArrayList<PrintCell> cells = new ArrayList<PrintCell>();
 
	private PrintTableCellActions cellLocator = null;

	public CellMergeCmd(PrintTable table) {
		this.table = table;
		this.cellLocator = new PrintTableCellActions(this.table);
		
		// The selection must be non-empty here; only its first cell is looked at.
		PrintCell cell = cellLocator.cellOf(this.table.getSelectedPrintCell().getFirstCell());
		for (PrintMergedCell mcell : (List<PrintMergedCell>) cell.getMergedlist().getCell()) {
			PrintCell pmcll = this.cellLocator.mergedCellOf(mcell);
			this.cells.add(pmcll);
		}
	}

	@Override
	public final boolean doCmd() {
		// 清除选择
		this.table.getSelectedPrintCell().clearSelection();
		
		//  选择和撤销时，将第一个单元格选择上
		IntPair2 pos = PrintTableCellActions.toCellIndex(this.cells.get(0));
		this.table.getSelectedPrintCell().addCell(pos);
		
		//  取消合并
		CellMergeEditor cellMergeHelper = new CellMergeEditor(this.table);
		CellSelection selection = cellMergeHelper.printTable.getSelectedPrintCell();
		// 只对单个选中的合并单元格取消合并
		if (selection.selectedCells.size() != 1) {
			return false;
		}
		PrintCell cell = cellMergeHelper.cellLocator.cellOf(selection.getFirstCell());
		// A merged list of size 1 means the cell is not merged, so there is nothing to split and
		// false is returned.
		if (cell.getMergedlist().getSize() == 1) {
			return false;
		}
		return cellMergeHelper.unmergeCell(cell);
	}

	@Override
	public final void undoCmd() {
		// 清除选择
		this.table.getSelectedPrintCell().clearSelection();
		
		//  选择撤销时要合并的单元格
		for (PrintCell cll : this.cells) {
			IntPair2 pos = PrintTableCellActions.toCellIndex(cll);
			this.table.getSelectedPrintCell().addCell(pos);
		}
		
		//  重做合并
		CellMergeEditor cellMergeHelper = new CellMergeEditor(this.table);
		cellMergeHelper.mergeSelection();
	}
}
