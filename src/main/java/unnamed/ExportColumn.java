/*
 * Pairs a bill-form column with its grid column index; the constructor ignores the grid it is
 * given and does not keep it.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billui.ExportToExcel.VirtualGrid;

public final class ExportColumn {
   public BillFormColumn2 column = null;
   public int columnIndex = -1;

   public ExportColumn(VirtualGrid grid, int colIndex, BillFormColumn2 column) {
      this.column = column;
      this.columnIndex = colIndex;
   }
}
