package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebReplaceHtmlFunction
  implements IMidFunctionImpl
{
  private WebReplaceHtmlFunction(WebFormula paramWebFormula)
  {
  }

  /**
   * Replaces every literal "${VIEWID}" in the second argument with the first. At least two
   * arguments are required.
   */
  public final Object eval(MBillContext paramMBillContext, String paramString, Object[] paramArrayOfObject)
  {
    String str1 = VarUtil.toString(paramArrayOfObject[0]);
    String str2 = VarUtil.toString(paramArrayOfObject[1]);
    return StringUtil.replaceAll(str2, "${VIEWID}", str1);
  }

  public WebReplaceHtmlFunction(WebFormula paramWebFormula, byte paramByte)
  {
    this(paramWebFormula);
  }
}
