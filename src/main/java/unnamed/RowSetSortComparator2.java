/*
 * Sort comparator for row sets that compares two rows column by column, flipping each column's
 * result when its ascending flag is off; setOrderByAsc must supply the flags before compare is
 * used.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSetComparator;
import com.vellelia.myerp.common.rowset.BKRowSetEntity;
import com.vellelia.myerp.common.rowset.IBKRowSetSortComparator;

import java.util.ArrayList;
import java.util.LinkedList;

public final class RowSetSortComparator2 implements IBKRowSetSortComparator {
	public RowSetSortComparator2(BKRowSetComparator comparator) {}

   /**
    * Index 0 of each row list is skipped, and column i uses flag i-1. A negative result before any
    * positive one ends the loop. After a positive one, the loop keeps going, and a final result of
    * zero or less is replaced by the last positive one, so +1 then -1 gives +1.
    */
   @Override
   public final int compare(Object row1, Object row2) {
      int result = 0;
      int lastPositive = 0;
      LinkedList lrow1 = (LinkedList)row1;
      LinkedList lrow2 = (LinkedList)row2;
      
      for(int i = 1; i < lrow1.size(); ++i) {
         BKRowSetEntity sbe1 = (BKRowSetEntity)lrow1.get(i);
         BKRowSetEntity sbe2 = (BKRowSetEntity)lrow2.get(i);
         int re = sbe1.compareCurValue(sbe2);
         int asc = ((Boolean)this.ascending.get(i - 1)).booleanValue() ? 1 : -1;
         result = asc * re;
         if(lastPositive == 0 && result < 0) {
            break;
         }

         if(result > 0) {
            lastPositive = result;
         }
      }

      if(lastPositive > 0 && result <= 0) {
         result = lastPositive;
      }
      return result;
   }

   private ArrayList ascending;

   @Override
   public final void setOrderByAsc(ArrayList ascending) {
      this.ascending = ascending;
   }
}
