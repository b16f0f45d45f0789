/*
 * Mid-tier function whose eval ignores the context, name and arguments and returns
 * DogLicense.isDogFilePresent().
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

//IMidFunctionImpl接口需要实现的函数
public final class DefaultMidFunction implements IMidFunctionImpl {
  private DefaultMidFunction(MidFunction function) {
  }

  public final Object eval(MBillContext context, String functionName, Object[] args) {
    return DogLicense.isDogFilePresent();
  }

  /**
   * The byte parameter only selects this overload; the function argument is never stored.
   */
  public DefaultMidFunction(MidFunction function, byte b) {
    this(function);
  }
}
