package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class MidIsWxFunction
  implements IMidFunctionImpl
{
  public MidIsWxFunction(WebFormula formula)
  {
  }

  /**
   * Ignores its arguments and returns ContextUtil.isWX for the context as a Boolean.
   */
  @Override
  public final Object eval(MBillContext ctx, String name, Object[] args)
  {
    return Boolean.valueOf(ContextUtil.isWX(ctx));
  }
}
