/*
 * Middle-tier formula function that returns the item-rights filter for the given context.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.ItemUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class ItemFunction implements IMidFunctionImpl {
   private ItemFunction(MidFunction function) {
   }

   public final Object eval(MBillContext context, String name, Object[] args) {
      // The first argument, converted with toString, is passed on; with no arguments an empty
      // string is passed instead.
      return ItemUtil.getItemRightsFilter(context, args.length > 0 ? args[0].toString() : "");
   }

   public ItemFunction(MidFunction function, byte marker) {
      this(function);
   }
}
