package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.Json2Java;
import com.vellelia.myerp.mid.web.util.WebPrintUtil;

/**
 * 执行Json打印
 */
public final class WebPrePrintDefaultFunction implements IMidFunctionImpl {

	@Override
	public final Object eval(MBillContext context, String functionName, Object[] args) throws Throwable {
		// Concatenating with "" turns a null argument into the text "null" before JSON parsing.
		context.setBillDoc(new Json2Java().json2Doc("" + args[0], context));
		WebPrintUtil.doPrintDefault(context);
		// The same fixed string is returned after every print, whatever the input.
		return "examplevendor";
	}

	private WebPrePrintDefaultFunction(WebFormula formula) {
	}

	public WebPrePrintDefaultFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
