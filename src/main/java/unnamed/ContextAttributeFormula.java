/*
 * UI formula function that reads one attribute from the current context: the first argument is
 * converted to a string and used as the attribute name.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

public final class ContextAttributeFormula implements IUIFunctionImpl {

	public ContextAttributeFormula(WebFormula formula) {
		
	}
	
	public Object eval(BillViewer viewer, String name, Object[] args) {
		if (args.length > 0) {
			IContext context = ContextUtil.get();
			if (context != null) {
				return context.getAttribute(VarUtil.toString(args[0]));
			}
		}
		// With no arguments or no current context the result is Boolean true, not null.
		return true;
	}

}
