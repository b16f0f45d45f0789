package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebSetParaFunction implements IMidFunctionImpl {

  public WebSetParaFunction(final WebFormula arg0) {
  }

  @Override
  public final Object eval(final MBillContext ctx, String functionName, final Object[] arg2) {

    // At least two arguments are needed; with fewer, nothing is set but true is still returned. A
    // null key becomes the string "null".
    if (arg2.length > 1) {
      ctx.setAttribute("" + arg2[0], arg2[1]);
    }

    return true;
  }
}
