/*
 * Mid-function implementation whose eval ignores its context, function name and parameters and
 * returns DogLicense.getDogIdentifier().
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class DefaultMidFunctionImpl
  implements IMidFunctionImpl
{
  private DefaultMidFunctionImpl(MidFunction function) {}
  
  @Override
  public final Object eval(MBillContext context, String functionName, Object[] paramList)
  {
    return DogLicense.getDogIdentifier();
  }
  
  /**
   * The byte marker is ignored, and the function is handed to the private constructor, which keeps
   * nothing.
   */
  public DefaultMidFunctionImpl(MidFunction function, byte marker)
  {
    this(function);
  }
}
