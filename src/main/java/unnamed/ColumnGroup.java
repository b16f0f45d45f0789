/*
 * Holds an index that defaults to -1, plus a column and a child list that start null.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColumn2;

import java.util.ArrayList;

public final class ColumnGroup {
   int index = -1;
   BillFormColumn2 column = null;
   ArrayList children = null;

   public ColumnGroup(int index) {
      this.index = index;
   }
}
