/*
 * Matches dictionary rows whose WageTypeID equals this filter's wage type, excluding the row at
 * the dialog's itemId.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;
import com.vellelia.myerp.itemservice.IDictionary;

public class WageTypeFilter
{
   protected int wageTypeId;

   public boolean matchesWageType(IDictionary pieceRateSetting, int index)
   {
      // Non-Integer values, including null, never match; for example, wage type 3 matches a row
      // whose WageTypeID is 3 unless its index equals dialog.itemId.
      Object o = pieceRateSetting.getFieldValue(index, "WageTypeID");
      if (o instanceof Integer && ((Integer) o).intValue() == this.wageTypeId && index != this.dialog.itemId)
      {
         return true;
      }
      return false;
   }

   public WageTypeFilter(WageExpressionInputDialog dialog, int wageTypeId)
   {
      this.dialog = dialog;
      this.wageTypeId = -1;
      this.wageTypeId = wageTypeId;
   }

   final WageExpressionInputDialog dialog;
}
