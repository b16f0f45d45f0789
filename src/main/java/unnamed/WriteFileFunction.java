/*
 * UI function that passes its first argument to the current context's write. A String is wrapped
 * as a File path and a byte array is passed unchanged; any other type writes nothing. It always
 * returns an empty string, and args must hold at least one element.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

import java.io.File;

public final class WriteFileFunction implements IUIFunctionImpl {
   public WriteFileFunction(WebFormula formula) {
   }

   public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
      IContext context;
      if (args[0] instanceof String) {
         String path = "" + args[0];
         context = ContextUtil.get();
         context.write(new File(path));
      } else if (args[0] instanceof byte[]) {
         context = ContextUtil.get();
         context.write(args[0]);
      }

      return "";
   }
}
