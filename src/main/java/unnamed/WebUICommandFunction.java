/*
 * Formula function that writes UICommand.collectOverSessionCommands for the context to the context
 * output and returns an empty string; its name and arguments are ignored.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;


public final class WebUICommandFunction implements IMidFunctionImpl {
   private WebUICommandFunction(WebFormula formula) {
   }

   public final Object eval(MBillContext context, String funcName, Object[] args) throws Throwable {
      context.write(UICommand.collectOverSessionCommands(context));
      return "";
   }

   public WebUICommandFunction(WebFormula formula, byte b) {
      this(formula);
   }
}
