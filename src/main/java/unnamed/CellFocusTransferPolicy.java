package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IBillFormTransferFocusCellPolicy2;

/**
 * Navigation mode 3: scans down the same column for the next cell visible in navigation. (-1,-1)
 * starts at (0,0). At the last row the end flag is set; without wrap focus stays on the current
 * cell, with wrap the start cell is returned if visible, otherwise null. The same CellID instance
 * is returned on every call, so callers must copy it.
 */
final class CellFocusTransferPolicy implements IBillFormTransferFocusCellPolicy2 {
   private CellID cell;
   private boolean navToLast;
   private GridEnterKeyAction grid;

   public CellFocusTransferPolicy(GridEnterKeyAction _grid) {
      this.grid = _grid;
      this.cell = new CellID(-1, -1);
      this.navToLast = false;
   }

   @Override
   public final CellID getTransferFocusCell(int row, int col, boolean wrapToNextRowOrColumn) {
      boolean done = false;
      boolean found = false;
      this.navToLast = false;
      int rows = this.grid.tableModel.getRowCount();
      int destRow = row;
      int destCol = col;

      while(!done) {
         if (destCol == -1 && destRow == -1) {
            destCol = 0;
            destRow = 0;
         } else if (destRow < rows - 1) {
            ++destRow;
         } else {
            destRow = row;
            this.navToLast = true;
            if (!wrapToNextRowOrColumn) {
               this.cell.setCellID(row, destCol);
               return this.cell;
            }
            if (row == -1 && col == -1) {
               return null;
            }
         }

         try {
            if (this.grid.tableModel.isCellVisibleInNav(destRow, destCol)) {
               found = true;
               done = true;
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }

         if (destRow == row && destCol == col) {
            done = true;
         }
      }

      if (found) {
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
