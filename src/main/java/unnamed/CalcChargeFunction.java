/*
 * Formula function for charge calculation: eval ignores the function name and passes the bill
 * context and raw arguments to the shared ModChargeMid instance, returning its result unchanged.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidEx.ModChargeMid;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

final public class CalcChargeFunction implements IMidFunctionImpl {
  private CalcChargeFunction(MidFunction function) {
  }

  @Override
  public final Object eval(MBillContext context, String functionName, Object[] args) throws Throwable {
    return ModChargeMid.getInstance().calcCharge(context, args);
  }

  /**
   * The byte argument is ignored; this only delegates to the private constructor, which stores
   * nothing.
   */
  public CalcChargeFunction(MidFunction function, byte b) {
    this(function);
  }
}
