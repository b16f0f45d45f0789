/*
 * Turns row 0 of a grid into a fixed, read-only header holding the given titles. It then applies
 * column widths and selection settings and returns the same grid.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IUnitType;

public final class GridHeaderSetup {
   public static BillFormGrid2 initHeaderRow(BillFormGrid2 grid, String[] titles, double[] widths) {
      for(int i = 0; i < titles.length; ++i) {
         IUnitType cellType;
         // Cells with no type get the model's empty-label type before they are disabled and given
         // a title.
         if ((cellType = grid.getCellInternalType(0, i)) == null) {
            grid.setCellType(0, i, grid.getModel().getEmptyLabelType());
         }

         grid.setCellEnabled(0, i, false);
      }

      // One fixed row keeps the header in place while scrolling. No columns are fixed.
      grid.getModel().setFixedRowCount(1);
      grid.getModel().setFixedColumnCount(0);

      int column;
      // Column i receives titles[i], so titles and the grid's columns line up by position.
      for(column = 0; column < titles.length; ++column) {
         grid.setCellValue(0, column, titles[column]);
      }

      grid.setColumnLayout(widths);
      grid.setSelectMode(1);
      grid.setEnableEnterTraversal(false);
      return grid;
   }
}
