/*
 * Returns the last path segment of its first argument, cutting after the last '/' or, only when no
 * '/' occurs, after the last backslash.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.ui.web.WebFormula;

public final class BaseNameFunction
  implements IUIFunctionImpl
{
  public BaseNameFunction(WebFormula f)
  {
  }

  @Override
  public final Object eval(BillViewer viewer, String funcName, Object[] objs) {
    String e = VarUtil.toString(objs[0]);
    int si = e.lastIndexOf("/");
    if (si == -1) {
      si = e.lastIndexOf("\\");
    }

    // With no separator si stays -1 and substring(0) returns the whole string; for "a/b/c.txt", si
    // is 3 and the result is "c.txt".
    return e.substring(si + 1);
  }
}
