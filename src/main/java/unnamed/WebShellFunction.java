/*
 * Formula function that passes a name and an encode flag to AttachmentUtil.webShell and returns
 * its result.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final  class WebShellFunction implements IMidFunctionImpl {

	private WebShellFunction(WebFormula formula) {
		super();
	}

	@Override
	public final Object eval(MBillContext varEnv, String error, Object[] args) throws Throwable {

		// The first argument is required. The optional second argument sets the flag, which
		// defaults to true.
		String webShellFullName = VarUtil.toString(args[0]);
		
		boolean returnEncode = true;
		if (args.length > 1 ){
 			returnEncode = VarUtil.toBoolean(args[1]);
		}
		
		return AttachmentUtil.webShell(webShellFullName, returnEncode);
	}

	public WebShellFunction(WebFormula formula, byte variant) {
		// Both the variant byte and the formula go unused, and this public constructor just
		// delegates to the private one.
		this(formula);
	}

}
