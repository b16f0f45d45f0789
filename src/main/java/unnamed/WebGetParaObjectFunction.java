package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.UnsupportedEncodingException;

public final class WebGetParaObjectFunction implements IMidFunctionImpl {
	public WebGetParaObjectFunction(WebFormula webFormula) {
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args) throws UnsupportedEncodingException {
		Object value;
		if (args.length > 0) {
			value = context.getParameter(VarUtil.toString(args[0]));
			if (value instanceof String) {
				// Under ISO-8859-1 each char maps back to one byte, so the original bytes are
				// decoded again as UTF-8.
				byte[] bytes = VarUtil.toString(value).getBytes("ISO-8859-1");
				value = new String(bytes, "UTF-8");
			}
		} else {
			// With no arguments the result is true rather than a parameter.
			value = Boolean.valueOf(true);
		}
		return value;
	}
}
