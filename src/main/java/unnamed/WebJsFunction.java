package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * WebShellCommand(script) / WebJS(script): hands a script, or a .js file named after the script
 * label, to the web client.
 */
public final class WebJsFunction implements IMidFunctionImpl {
	private WebJsFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		return AttachmentUtil.webShellCommand(VarUtil.toString(args[0]));
	}

	public WebJsFunction(WebFormula formula, byte variant) {
		this(formula);
	}
}
