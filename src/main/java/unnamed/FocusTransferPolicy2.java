/*
 * Finds the next navigable cell to the right of a given cell within the same row, using the grid's
 * table model to test each candidate. The search stops at the first visible cell, or when it
 * passes the last column and returns to the start cell. In the second case isNavToLastCell reports
 * true until the next search.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IBillFormTransferFocusCellPolicy2;

final class FocusTransferPolicy2 implements IBillFormTransferFocusCellPolicy2 {
   private CellID cell;
   private boolean navToLast;
   private GridEnterKeyAction grid;

   public FocusTransferPolicy2(GridEnterKeyAction _grid) {
      this.grid = _grid;
      this.cell = new CellID(-1, -1);
      this.navToLast = false;
   }

   @Override
   public final CellID getTransferFocusCell(int row, int col, boolean wrapToNextRowOrColumn) {
      boolean done = false;
      boolean filtered = false;
      this.navToLast = false;
      int cols = this.grid.tableModel.getColumnCount();
      int destRow = row;
      int destCol = col;

      while(!done) {
         // A start of (-1, -1) means there is no current cell, so the first candidate is (0, 0).
         if (destCol == -1 && destRow == -1) {
            destCol = 0;
            destRow = 0;
         } else if (destCol < cols - 1) {
            ++destCol;
         } else {
            destCol = col;
            destRow = row;
            this.navToLast = true;
            if (!wrapToNextRowOrColumn) {
               this.cell.setCellID(destRow, col);
               return this.cell;
            }
         }

         try {
            if (this.grid.tableModel.isCellVisibleInNav(destRow, destCol)) {
               filtered = true;
               done = true;
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }

         if (destRow == row && destCol == col) {
            done = true;
         }
      }

      if (filtered) {
         // The same CellID instance is returned on every call, so a caller that keeps it will see
         // it change on the next search.
         this.cell.setCellID(destRow, destCol);
         return this.cell;
      } else {
         return null;
      }
   }

   @Override
   public final boolean isNavToLastCell() {
      return this.navToLast;
   }
}
