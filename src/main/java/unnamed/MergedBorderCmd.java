/*
 * Undoable print-table command that sets the border width and style of each side of the selected
 * cells. It also writes the matching edge onto the neighbouring cells, so both sides of a shared
 * line agree. Borders and styles are strings of four comma-separated integers in left, top, right,
 * bottom order, as the constructor builds them. The constructor records the old and new strings of
 * every affected cell as BorderChange entries. doCmd writes the new strings and undoCmd the old
 * ones, across each recorded cell's merged group. Old values are captured at construction, so the
 * command must be built against the table state it will later change.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Iterator;

public final class MergedBorderCmd implements IPrintCmd {
   private PrintTable table = null;
   /**
    * Entries are collected in this order: selected cells first, then the left, above, right and
    * below neighbours. doCmd replays them in this order, so a later entry wins where two cover the
    * same cell.
    */
   private ArrayList borderChanges = new ArrayList();
   private PrintTableCellActions cellLocator = null;

   public MergedBorderCmd(PrintTable table, int left, int top, int right, int bottom, int curStyleLeft, int curStyleTop, int curStyleRight, int curStyleBottom) {
      this.table = table;
      // Maps IntPair2 positions and merged-cell entries to PrintCell objects for every later
      // lookup.
      this.cellLocator = new PrintTableCellActions(this.table);
      CellSelection sel = this.table.getSelectedPrintCell();
      // For example, left=1, top=2, right=1, bottom=0 gives "1,2,1,0"; the style string uses the
      // same order.
      String curBorder = "" + left + "," + top + "," + right + "," + bottom;
      String curBorderStyle = "" + curStyleLeft + "," + curStyleTop + "," + curStyleRight + "," + curStyleBottom;
      CellSelection selection = this.table.getSelectedPrintCell();
      Iterator cellIterator = selection.selectedCells.iterator();

      while(cellIterator.hasNext()) {
         IntPair2 intPair = (IntPair2)cellIterator.next();
         PrintCell cell = this.cellLocator.cellOf(intPair);
         // Each selected cell gets the whole new string, replacing all four sides.
         BorderChange borderChange = new BorderChange(intPair, cell.getFormat().getBorder(), curBorder, cell.getFormat().getBorderStyle(), curBorderStyle);
         this.borderChanges.add(borderChange);
      }

      // Each value crosses to the opposite side of the neighbour: the selection's left value
      // becomes the left neighbours' right edge, its top value becomes the bottom edge of the row
      // above, and so on.
      this.collectLeftCells(sel, left, curStyleLeft);
      this.collectAboveCells(sel, top, curStyleTop);
      this.collectRightCells(sel, right, curStyleRight);
      this.collectBelowCells(sel, bottom, curStyleBottom);
   }

   @Override
   public final boolean doCmd() {
      Iterator changeIterator = this.borderChanges.iterator();

      while(changeIterator.hasNext()) {
         BorderChange borderChange = (BorderChange)changeIterator.next();
         // Only the position is recorded, so the change reaches every member of that cell's merged
         // group through its merged list.
         PrintCell firstCell = this.cellLocator.cellOf(borderChange.position);
         PrintMergedlist ml = firstCell.getMergedlist();
         Iterator mergedIterator = ml.getCell().iterator();

         while(mergedIterator.hasNext()) {
            PrintMergedCell mcell = (PrintMergedCell)mergedIterator.next();
            PrintCell cell = this.cellLocator.mergedCellOf(mcell);
            cell.getFormat().setBorder(borderChange.newBorder);
            cell.getFormat().setBorderStyle(borderChange.newStyle);
         }
      }

      return true;
   }

   @Override
   public final void undoCmd() {
      // Walks the entries the same way as doCmd, writing back the strings captured in the
      // constructor.
      Iterator changeIterator = this.borderChanges.iterator();

      while(changeIterator.hasNext()) {
         BorderChange borderChange = (BorderChange)changeIterator.next();
         PrintCell firstCell = this.cellLocator.cellOf(borderChange.position);
         PrintMergedlist ml = firstCell.getMergedlist();
         Iterator mergedIterator = ml.getCell().iterator();

         while(mergedIterator.hasNext()) {
            PrintMergedCell mcell = (PrintMergedCell)mergedIterator.next();
            PrintCell cell = this.cellLocator.mergedCellOf(mcell);
            cell.getFormat().setBorder(borderChange.oldBorder);
            cell.getFormat().setBorderStyle(borderChange.oldStyle);
         }
      }

   }

   /**
    * The parameter named right carries the selection's left value. For each merged row, the first
    * selected cell's merged group is walked, and every member not in column 0 contributes its left
    * neighbour.
    */
   private void collectLeftCells(CellSelection sel, Integer right, Integer curStyleLeft) {
      Iterator rowIterator = sel.getMergedRowIndexes().iterator();

      while(rowIterator.hasNext()) {
         int rowIndex = (Integer)rowIterator.next();
         PrintRow row = this.table.getRow(rowIndex);
         int firstSelectedIndex = sel.getMergedCellIndexesInRow(rowIndex).first();
         PrintCell cell = row.getCell(firstSelectedIndex);
         PrintMergedlist ml = cell.getMergedlist();
         Iterator mergedIterator = ml.getCell().iterator();

         while(mergedIterator.hasNext()) {
            PrintMergedCell mcell = (PrintMergedCell)mergedIterator.next();
            PrintCell oneCell = this.cellLocator.mergedCellOf(mcell);
            int cellIndex = oneCell.getCellIndex();
            if (cellIndex != 0) {
               PrintCell tempCell = oneCell.getRow().getCell(cellIndex - 1);
               // Whatever the local names say, only the neighbour's third entry (its right edge)
               // is replaced; entries 0, 1 and 3 are kept. For example, "0,2,0,2" with left 1
               // becomes "0,2,1,2". A string with fewer than four integers makes this throw.
               String[] oldBorders = tempCell.getFormat().getBorder().split(",");
               Integer borderTop = Integer.parseInt(oldBorders[0]);
               Integer borderBottom = Integer.parseInt(oldBorders[1]);
               Integer borderRight = Integer.parseInt(oldBorders[3]);
               String curBorder = "" + borderTop + "," + borderBottom + "," + right + "," + borderRight;
               oldBorders = tempCell.getFormat().getBorderStyle().split(",");
               borderTop = Integer.parseInt(oldBorders[0]);
               borderBottom = Integer.parseInt(oldBorders[1]);
               borderRight = Integer.parseInt(oldBorders[3]);
               // The style string gets the same third-entry replacement, using curStyleLeft.
               String curBorderStyle = "" + borderTop + "," + borderBottom + "," + curStyleLeft + "," + borderRight;
               IntPair2 intPair = new IntPair2(tempCell.getRowIndex(), tempCell.getCellIndex());
               BorderChange borderChange = new BorderChange(intPair, tempCell.getFormat().getBorder(), curBorder, tempCell.getFormat().getBorderStyle(), curBorderStyle);
               this.borderChanges.add(borderChange);
            }
         }
      }

   }

   private void collectAboveCells(CellSelection sel, Integer below, Integer curStyleTop) {
      // Only the first merged row index is used. selLeft and selRight span from the left edge of
      // its first selected cell to the right edge of its last selected cell.
      int rowIndex = sel.getMergedRowIndexes().first();
      PrintRow row = this.table.getRow(rowIndex);
      int firstSelectedIndex = sel.getMergedCellIndexesInRow(rowIndex).first();
      PrintCell firstCell = row.getCell(firstSelectedIndex);
      int selLeft = row.getCellLeft(this.table, firstCell);
      int lastSelectedIndex = sel.getMergedCellIndexesInRow(rowIndex).last();
      PrintCell lastCell = row.getCell(lastSelectedIndex);
      int selRight = row.getCellLeft(this.table, lastCell) + lastCell.getCellwidth();
      // Row 0 has no row above, so nothing is collected for it.
      if (rowIndex != 0) {
         row = this.table.getRow(rowIndex - 1);
         Iterator cellIterator = row.getCell().iterator();

         while(cellIterator.hasNext()) {
            PrintCell tempCell = (PrintCell)cellIterator.next();
            int cellLeft = row.getCellLeft(this.table, tempCell);
            int cellRight = cellLeft + tempCell.getCellwidth();
            // Only cells lying wholly inside the span count; a cell crossing either edge keeps its
            // bottom border.
            if (cellLeft >= selLeft && cellRight <= selRight) {
               String[] oldBorders = tempCell.getFormat().getBorder().split(",");
               Integer borderTop = Integer.parseInt(oldBorders[0]);
               Integer borderBottom = Integer.parseInt(oldBorders[2]);
               Integer borderLeft = Integer.parseInt(oldBorders[1]);
               // Entries 0 to 2 are kept, and the fourth (bottom) becomes the selection's top
               // value. For example, "1,1,1,0" with top 2 gives "1,1,1,2".
               String curBorder = "" + borderTop + "," + borderLeft + "," + borderBottom + "," + below;
               oldBorders = tempCell.getFormat().getBorderStyle().split(",");
               borderTop = Integer.parseInt(oldBorders[0]);
               borderBottom = Integer.parseInt(oldBorders[2]);
               borderLeft = Integer.parseInt(oldBorders[1]);
               String curBorderStyle = "" + borderTop + "," + borderLeft + "," + borderBottom + "," + curStyleTop;
               IntPair2 intPair = new IntPair2(tempCell.getRowIndex(), tempCell.getCellIndex());
               BorderChange borderChange = new BorderChange(intPair, tempCell.getFormat().getBorder(), curBorder, tempCell.getFormat().getBorderStyle(), curBorderStyle);
               this.borderChanges.add(borderChange);
            }
         }
      }

   }

   /**
    * Mirror of collectLeftCells. The parameter named left carries the selection's right value, the
    * last selected cell's merged group is walked, and members that are last in their row are
    * skipped.
    */
   private void collectRightCells(CellSelection sel, Integer left, Integer curStyleRight) {
      Iterator rowIterator = sel.getMergedRowIndexes().iterator();

      while(rowIterator.hasNext()) {
         int rowIndex = (Integer)rowIterator.next();
         PrintRow row = this.table.getRow(rowIndex);
         int firstSelectedIndex = sel.getMergedCellIndexesInRow(rowIndex).last();
         PrintCell cell = row.getCell(firstSelectedIndex);
         PrintMergedlist ml = cell.getMergedlist();
         Iterator mergedIterator = ml.getCell().iterator();

         while(mergedIterator.hasNext()) {
            PrintMergedCell mcell = (PrintMergedCell)mergedIterator.next();
            PrintCell oneCell = this.cellLocator.mergedCellOf(mcell);
            int cellIndex = oneCell.getCellIndex();
            if (cellIndex != oneCell.getRow().getCellCount() - 1) {
               PrintCell tempCell = oneCell.getRow().getCell(cellIndex + 1);
               String[] oldBorders = tempCell.getFormat().getBorder().split(",");
               int borderTop = Integer.parseInt(oldBorders[1]);
               int borderRight = Integer.parseInt(oldBorders[2]);
               int borderBelow = Integer.parseInt(oldBorders[3]);
               // Only the first entry, the neighbour's left edge, changes. For example, "0,1,0,1"
               // with right 2 gives "2,1,0,1".
               String curBorder = "" + left + "," + borderTop + "," + borderRight + "," + borderBelow;
               oldBorders = tempCell.getFormat().getBorderStyle().split(",");
               borderTop = Integer.parseInt(oldBorders[1]);
               borderRight = Integer.parseInt(oldBorders[2]);
               borderBelow = Integer.parseInt(oldBorders[3]);
               String curBorderStyle = "" + curStyleRight + "," + borderTop + "," + borderRight + "," + borderBelow;
               IntPair2 intPair = new IntPair2(tempCell.getRowIndex(), tempCell.getCellIndex());
               BorderChange borderChange = new BorderChange(intPair, tempCell.getFormat().getBorder(), curBorder, tempCell.getFormat().getBorderStyle(), curBorderStyle);
               this.borderChanges.add(borderChange);
            }
         }
      }

   }

   private void collectBelowCells(CellSelection sel, Integer above, Integer curStyleBottom) {
      // Uses the last merged row index and its selected span, and collects from the row beneath
      // unless this is the table's last row.
      int rowIndex = sel.getMergedRowIndexes().last();
      PrintRow row = this.table.getRow(rowIndex);
      int firstSelectedIndex = sel.getMergedCellIndexesInRow(rowIndex).first();
      PrintCell firstCell = row.getCell(firstSelectedIndex);
      int selLeft = row.getCellLeft(this.table, firstCell);
      int lastSelectedIndex = sel.getMergedCellIndexesInRow(rowIndex).last();
      PrintCell lastCell = row.getCell(lastSelectedIndex);
      int selRight = row.getCellLeft(this.table, lastCell) + lastCell.getCellwidth();
      if (rowIndex != this.table.getRowCount() - 1) {
         row = this.table.getRow(rowIndex + 1);
         Iterator cellIterator = row.getCell().iterator();

         while(cellIterator.hasNext()) {
            PrintCell tempCell = (PrintCell)cellIterator.next();
            int cellLeft = row.getCellLeft(this.table, tempCell);
            int cellRight = cellLeft + tempCell.getCellwidth();
            if (cellLeft >= selLeft && cellRight <= selRight) {
               String[] oldBorders = tempCell.getFormat().getBorder().split(",");
               int borderTop = Integer.parseInt(oldBorders[0]);
               int borderBottom = Integer.parseInt(oldBorders[3]);
               int borderRight = Integer.parseInt(oldBorders[2]);
               // Only the second entry, the neighbour's top edge, becomes the selection's bottom
               // value; the other three are kept.
               String curBorder = "" + borderTop + "," + above + "," + borderRight + "," + borderBottom;
               oldBorders = tempCell.getFormat().getBorderStyle().split(",");
               borderTop = Integer.parseInt(oldBorders[0]);
               borderBottom = Integer.parseInt(oldBorders[3]);
               borderRight = Integer.parseInt(oldBorders[2]);
               String curBorderStyle = "" + borderTop + "," + curStyleBottom + "," + borderRight + "," + borderBottom;
               IntPair2 intPair = new IntPair2(tempCell.getRowIndex(), tempCell.getCellIndex());
               BorderChange borderChange = new BorderChange(intPair, tempCell.getFormat().getBorder(), curBorder, tempCell.getFormat().getBorderStyle(), curBorderStyle);
               this.borderChanges.add(borderChange);
            }
         }
      }

   }
}
