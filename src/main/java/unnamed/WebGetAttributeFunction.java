package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebGetAttributeFunction
  implements IMidFunctionImpl
{
  public WebGetAttributeFunction(WebFormula formula)
  {
  }

  @Override
  public final Object eval(MBillContext context, String name, Object[] args)
  {
    // Needs exactly one argument; other counts return null instead of failing.
    if (args.length == 1) {
      return context.getAttribute(VarUtil.toString(args[0]));
    }
    return null;
  }
}
