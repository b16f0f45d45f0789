/*
 * Exposes a middle-tier function that converts its first argument to a string and returns the
 * matching period-group value from MBillMigratePeriodSum.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMigratePeriodSum;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class PeriodSumFunction implements IMidFunctionImpl {
   private PeriodSumFunction(final MidFunction function) {
   }

   @Override
   public final Object eval(final MBillContext context, final String name, final Object[] args) throws Throwable {
      // Requires at least one argument; an empty args array throws ArrayIndexOutOfBoundsException.
      return MBillMigratePeriodSum.getPeriodGroupValue(context, VarUtil.toString(args[0]));
   }

   /**
    * The public constructor delegates to the private one, which does not keep the MidFunction.
    */
   public PeriodSumFunction(final MidFunction function, final byte unused) {
      this(function);
   }
}
