/*
 * UI formula function that reports whether the current context has logged in, ignoring its name
 * and arguments.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

public final class LoginCheckFunction implements IUIFunctionImpl {

  public LoginCheckFunction(final WebFormula formula) {
  }

  @Override
  public final Object eval(final BillViewer billViewer, String functionName, final Object[] args) {
    IContext ctx = null;

    // With no current context the result is false.
    if ((ctx = ContextUtil.get()) != null)
      return ContextUtil.isDoLogin(ctx);
    else
      return false;
  }
}
