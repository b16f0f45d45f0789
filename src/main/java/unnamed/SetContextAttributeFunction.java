/*
 * UI function that stores its second argument in the current context under its first argument as
 * text. With fewer than two arguments or no current context it does nothing; it always returns
 * true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

public final class SetContextAttributeFunction implements IUIFunctionImpl {
   public SetContextAttributeFunction(WebFormula formula) {
   }

   public final Object eval(BillViewer billViewer, String s, Object[] o) {
      if(o.length > 1) {
         IContext context = ContextUtil.get();
         if(context != null) {
            // Concatenating with the empty string turns a null key into the text null instead of
            // failing.
            context.setAttribute("" + o[0], o[1]);
         }
      }

      return Boolean.valueOf(true);
   }
}
