/*
 * Formula function that looks up a parameter named by its first argument in the current context.
 * It returns the value as a string, or, when the value is absent, the second argument or an empty
 * string.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.ui.web.WebFormula;

import java.io.UnsupportedEncodingException;

/**
 * 从上下文环境上获得参数
 * 
 *
 */
public final class ContextParameterFunction  implements IUIFunctionImpl {

	public ContextParameterFunction(WebFormula webFormula) {

	}

	@Override
	public final Object eval(BillViewer control, String colKey, Object[] parms) throws UnsupportedEncodingException {
		// With no arguments the function returns Boolean true rather than a string.
		if (parms.length > 0) {
			
			String key = VarUtil.toString(parms[0]);
			
			Object value = null;
			IContext ctx;
			
			if( (ctx=ContextUtil.get())!=null){
				value = ctx.getParameter(key);
			}

			if (value == null) {
				if (parms.length > 1) {
					return VarUtil.toString(parms[1]);
				}

				return "";
			}
			// The value's chars are turned back into ISO-8859-1 bytes and decoded as UTF-8, which
			// rebuilds text whose UTF-8 bytes were read one byte per char. Chars outside Latin-1
			// become '?' during that step.
			return new String(VarUtil.toString(value).getBytes("ISO-8859-1"),"UTF-8");
		} else
			return true;
	}


}
