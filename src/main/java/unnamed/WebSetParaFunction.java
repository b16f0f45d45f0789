package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebSetParaFunction implements IMidFunctionImpl {

  public WebSetParaFunction(final WebFormula formula) {
  }

  @Override
  public final Object eval(final MBillContext ctx, String functionName, final Object[] args) {

    // At least two arguments are needed; with fewer, nothing is set but true is still returned. A
    // null key becomes the string "null".
    if (args.length > 1) {
      ctx.setAttribute("" + args[0], args[1]);
    }

    return true;
  }
}
