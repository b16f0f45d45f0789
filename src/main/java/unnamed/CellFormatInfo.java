package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;

/**
 * Holds a cell's merge flag and its row and column span. The constructor leaves the defaults: not
 * merged, 0 and 0.
 */
public final class CellFormatInfo {
   public boolean merged = false;
   public int rowSpan = 0;
   public int columnSpan = 0;

   public CellFormatInfo(BillFormCell2 cell) {
   }
}
