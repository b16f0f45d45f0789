/*
 * An undoable print-table command: doCmd splits the anchor cell into repeatCount parts, and
 * undoCmd selects those parts and merges them back. The anchor is taken from the table's selected
 * print cell when the command is built, so a cell must be selected at that point, and both methods
 * replace the current selection.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintTable;

public final class SplitCellCmd implements IPrintCmd {
   private PrintTable printTable = null;
   private CellMergeEditor cellSplitter = null;
   private Integer repeatCount = -1;
   private IntPair2 anchorCell = null;

   public SplitCellCmd(PrintTable printTable, Integer repeatCount) {
      this.printTable = printTable;
      this.cellSplitter = new CellMergeEditor(this.printTable);
      this.repeatCount = repeatCount;
      this.anchorCell = new IntPair2(this.printTable.getSelectedPrintCell().getFirstCell().first, this.printTable.getSelectedPrintCell().getFirstCell().second);
   }

   @Override
   public final boolean doCmd() {
      this.printTable.getSelectedPrintCell().clearSelection();
      this.printTable.getSelectedPrintCell().addCell(this.anchorCell);
      CellMergeEditor splitter = this.cellSplitter;
      int parts = this.repeatCount;
      // only a single selected cell is split into equal-width parts
      if (splitter.printTable.getSelectedPrintCell().cells.size() == 1) {
         IntPair2 position = splitter.printTable.getSelectedPrintCell().getFirstCell();
         PrintCell cell = splitter.cellLocator.cellOf(position);
         // Integer division, so width 100 with repeatCount 3 gives 33, followed by two mergeRight
         // calls; a repeatCount of zero throws ArithmeticException.
         int width = cell.getCellwidth().intValue() / parts;
         ColumnWidth columnWidth = new ColumnWidth(width);
         cell.setCellwidth(columnWidth.width);

         for(int i = 1; i < parts; ++i) {
            splitter.mergeRight();
         }
      }

      return true;
   }

   @Override
   public final void undoCmd() {
      this.printTable.getSelectedPrintCell().clearSelection();

      // Selects the anchor and the following positions along its second coordinate; for example,
      // anchor (2,1) with 3 parts selects (2,1), (2,2) and (2,3).
      for(int i = 0; i < this.repeatCount; ++i) {
         this.printTable.getSelectedPrintCell().addCell(new IntPair2(this.anchorCell.first, this.anchorCell.second + i));
      }

      this.cellSplitter.mergeSelection();
   }
}
