package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebGetCurrPageFunction implements IMidFunctionImpl{
  public final Object eval(MBillContext ctx, String functionName, Object[] args) {
    // args[0] is converted to an int page argument. An empty array throws
    // ArrayIndexOutOfBoundsException.
    return ContextUtil.getJSPTagCurrPage(ctx, VarUtil.toInt(args[0]));
  }

  public WebGetCurrPageFunction(WebFormula webFormula){
  }
}
