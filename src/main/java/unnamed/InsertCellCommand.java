/*
 * Undoable print-table command that either merges the selected cell with the cell to its right
 * (operation 1) or rebuilds the one selected cell from a copy with a freshly filled merged list
 * (operation 2). The constructor records the selected position, and doCmd restores it before
 * acting so a repeated run works on the same cell. undoCmd deletes the cell at the position doCmd
 * recorded, so doCmd must run first.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.Iterator;
import java.util.List;

public final class InsertCellCommand implements IPrintCmd {

  private PrintTable table = null;
  private Integer operation = null;
  private CellMergeEditor merger = null;
  private IntPair2 undoPosition = null;
  private IntPair2 cellPosition = null;

  public InsertCellCommand(PrintTable table, Integer operation) {
    this.table = table;
    this.operation = operation;
    this.merger = new CellMergeEditor(this.table);
    // Stores a new pair, so later selection moves do not change the recorded position.
    this.cellPosition = new IntPair2(this.table.getSelectedPrintCell().getPosition().first, this.table.getSelectedPrintCell().getPosition().second);
  }

  public final boolean doCmd() {
    this.table.getSelectedPrintCell().clearSelection();
    this.table.getSelectedPrintCell().setPosition(this.cellPosition);
    if (this.operation.intValue() == 1) {
      // E.g. a cell at (3,4) records (3,5), the cell to its right, as the one undo deletes.
      this.undoPosition = new IntPair2(this.cellPosition.first, this.cellPosition.second + 1);
      boolean succ = this.merger.mergeRight();
      if (succ) {
        this.table.fireTableSizeChanged();
        return true;
      }
    } else if (this.operation.intValue() == 2) {
      this.undoPosition = new IntPair2(this.cellPosition.first, this.cellPosition.second);
      // More than one selected cell returns false without changing the table.
      if (this.merger.printTable.getSelectedPrintCell().selectedCells.size() != 1) {
    	  return false;
      } else {
	      PrintTableCopier tableCopier = new PrintTableCopier();
	      IntPair2 pos = this.merger.printTable.getSelectedPrintCell().getPosition();
	      PrintCell oldcell = this.merger.cellLocator.cellOf(pos);
	      PrintCell newcell = PrintTableCopier.copyCell(oldcell);
	      PrintMergedlist mergedlist = newcell.getMergedlist();
	      List icellList = mergedlist.getCell();
	      // The copy's merged list is emptied and then refilled with new PrintMergedCell objects
	      // that have the old cell's row and cell indexes.
	      icellList.clear();
	      Iterator _itr = oldcell.getMergedlist().getCell().iterator();
	      while(_itr.hasNext()){
	    	  PrintMergedCell printmergeCell = (PrintMergedCell)_itr.next();
	          PrintMergedCell mergedCell = new PrintMergedCell();
	          mergedCell.setRowindex(printmergeCell.getRowindex());
	          mergedCell.setCellindex(printmergeCell.getCellindex());
	          mergedlist.addCell(mergedCell);
	      }
	      boolean succ = this.merger.mergeCells(newcell, new IntPair2(pos.first, pos.second));
	      if (succ) {
	        this.table.fireTableSizeChanged();
	        return true;
	      }
      }
    }
    // Reached for any other operation value or when the merge fails.
    return false;
  }

  public final void undoCmd() {
    this.table.getSelectedPrintCell().clearSelection();
    PrintTableCellActions cellActions = new PrintTableCellActions(this.table);
    // Looks up the cell at the position doCmd recorded.
    PrintCell cell = cellActions.cellOf(this.undoPosition);
    this.merger.deleteCell(cell);
    this.table.fireTableSizeChanged();
  }
}
