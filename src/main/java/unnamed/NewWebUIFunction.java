/*
 * UI formula function that reports whether the current context uses the new web UI.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

public final class NewWebUIFunction implements IUIFunctionImpl {
   public NewWebUIFunction(WebFormula formula) {
   }

   public final Object eval(BillViewer viewer, String name, Object[] args) {
      IContext context;
      // When ContextUtil.get returns no context, the result is false and isNewWebUI is not called.
      return (context = ContextUtil.get()) != null ? ContextUtil.isNewWebUI(context) : false;
   }
}
