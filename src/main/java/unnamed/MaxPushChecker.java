/*
 * Mid-layer function telling whether a push relation can push data: it looks up the relation named
 * by its first argument, returns true when the relation has no primary push info or no primary
 * source table, and otherwise evaluates the relation's MaxPushValue expression and returns whether
 * the result is above zero.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.math.BigDecimal;

public final class MaxPushChecker implements IMidFunctionImpl {
   /**
    * The function argument is not kept; the public two-argument constructor only delegates here.
    */
   private MaxPushChecker(MidFunction function) {
   }

   public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
      String relationKey = "";
      // With no arguments the relation key stays empty.
      if (args.length > 0) {
         relationKey = VarUtil.toString(args[0]);
      }

      context.getBillDoc();
      MapMetaLinkedRelation mapMetaRelation = context.getMetaRelation(relationKey);
      DataMapPrimaryInfo primaryInfo = mapMetaRelation.getPushPrimaryInfo();
      if (primaryInfo == null) {
         return true;
      } else {
         int primaryIndex = primaryInfo.getPrimarySrcTableIndex();
         if (primaryIndex == -1) {
            return true;
         } else {
            BigDecimal maxPushVolume = VarUtil.toBigDecimal(context.evaluate(mapMetaRelation.MaxPushValue, "计算最大下推量"));
            // An expression giving 0 or -3 returns false, one giving 2.5 returns true.
            return maxPushVolume.compareTo(BigDecimal.ZERO) > 0;
         }
      }
   }

   public MaxPushChecker(MidFunction function, byte marker) {
      this(function);
   }
}
