/*
 * Holds a mutable grid position that starts with no row selected (-1) and column 0.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

public final class GridCursor {
   public int selectedRow = -1;
   public int selectedColumn = 0;

   public GridCursor(BillFormTableModel2 model) {
   }
}
