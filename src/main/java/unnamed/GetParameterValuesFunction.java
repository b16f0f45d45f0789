/*
 * Formula function returning every value of a named parameter from the current context. With no
 * arguments it returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

public final class GetParameterValuesFunction implements IUIFunctionImpl {
   public GetParameterValuesFunction(WebFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) {
      if(args.length > 0) {
         String paramName = VarUtil.toString(args[0]);
         Object[] values = null;
         IContext context;
         if((context = ContextUtil.get()) != null) {
            values = context.getParameterValues(paramName);
         }

         // With no context or no values, it returns the second argument cast to Object[], or an
         // empty array when none is given.
         if(values == null) {
            if(args.length > 1) {
               return (Object[])args[1];
            }

            return new Object[0];
         }

         return values;
      } else {
         return true;
      }
   }
}
