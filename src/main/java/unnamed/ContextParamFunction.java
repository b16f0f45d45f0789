/*
 * Formula function that returns the current context's parameter named by its first argument, or
 * true when called with no arguments.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

import java.io.UnsupportedEncodingException;

public final class ContextParamFunction implements IUIFunctionImpl {
	public ContextParamFunction(WebFormula formula) {

	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args)
			throws UnsupportedEncodingException {
		if (args.length > 0) {
			String key = VarUtil.toString(args[0]);
			Object re = null;
			IContext context = ContextUtil.get();
			if (context != null) {
				re = context.getParameter(key);
			}
			// Turning the string back into ISO-8859-1 bytes and reading them as UTF-8 rebuilds
			// multi-byte characters that were decoded one byte per char; null and non-string
			// values are returned as they are.
			if (re instanceof String) {
				return new String(VarUtil.toString(re).getBytes("ISO-8859-1"),
						"UTF-8");
			}
			return re;
		}
		return true;
	}
}
