/*
 * Formula function that reads an attribute of the current context: when given exactly one
 * argument, it converts that argument to a string and returns the matching attribute of the
 * context from ContextUtil.get(). Any other argument count returns null.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.com.web.WebFormula;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.om.ICommonFunctionImpl;

public final class ContextAttributeFunction implements ICommonFunctionImpl {
   @Override
   public final Object eval(final BillDocument document, final String name, final Object[] args) {
      if (args.length == 1) {
         IContext context;
         return (context = ContextUtil.get()).getAttribute(VarUtil.toString(args[0]));
      } else {
         return null;
      }
   }

   /**
    * The formula argument is accepted but not stored.
    */
   public ContextAttributeFunction(final WebFormula formula) {
   }
}
