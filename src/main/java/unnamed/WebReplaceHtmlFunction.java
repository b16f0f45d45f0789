package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebReplaceHtmlFunction
  implements IMidFunctionImpl
{
  private WebReplaceHtmlFunction(WebFormula formula)
  {
  }

  /**
   * Replaces every literal "${VIEWID}" in the second argument with the first. At least two
   * arguments are required.
   */
  public final Object eval(MBillContext context, String name, Object[] args)
  {
    String viewId = VarUtil.toString(args[0]);
    String html = VarUtil.toString(args[1]);
    return StringUtil.replaceAll(html, "${VIEWID}", viewId);
  }

  public WebReplaceHtmlFunction(WebFormula formula, byte marker)
  {
    this(formula);
  }
}
