/*
 * Grows the row or column grid of a BillGridPropPane up to a given last index and fills the new
 * rows with their index and "20.00".
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;

class RowCountUpdater {
   int mode = -1;
   final BillGridPropPane propPane;

   public void applyRowCount(String s) {
      // Only mode 3 (row grid) and mode 4 (column grid) act; a non-numeric string throws
      // NumberFormatException.
      if (this.mode == 3 || this.mode == 4) {
         int lastRow = Integer.parseInt(s);
         BillFormGrid2 grid = this.mode == 3 ? this.propPane.rowGrid : this.propPane.colGrid;
         int oldRowCount = grid.getRowCount();
         // The string is a last index: "4" gives five rows, and only rows from the old count up to
         // 4 are filled. If the count shrinks, nothing is filled.
         grid.setRowCount(lastRow + 1);

         for(int i = oldRowCount; i <= lastRow; ++i) {
            grid.setCellValue(i, 0, i);
            grid.setCellValue(i, 1, "20.00");
         }

         grid.repaint();
      }
   }

   public RowCountUpdater(BillGridPropPane propPane, int mode) {
      this.propPane = propPane;
      this.mode = mode;
   }
}
