/*
 * Holds one grid row, its index and a list of cells that starts empty; the VirtualGrid argument is
 * not kept.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billui.ExportToExcel.VirtualGrid;

import java.util.ArrayList;

public final class VirtualRow {
   public BillFormRow2 row = null;
   public int rowIndex = -1;
   public ArrayList cells = new ArrayList();

   public VirtualRow(VirtualGrid virtualGrid, int rowIndex, BillFormRow2 row) {
      super();
      this.row = row;
      this.rowIndex = rowIndex;
   }
}
