package unnamed;

import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * WebHasRight(billKey, optKey): whether the operator's role may run the operation of the bill.
 */
public final class WebHasRightFunction implements IMidFunctionImpl {

	public WebHasRightFunction(WebFormula wf, byte unused) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] para) {
		String billKey = "" + para[0];
		String optKey = "" + para[1];
		Env env = context.getEnv();
		return CRights.hasOperationRight(env, App.getMetaRight(env, false), billKey, optKey, false, env.getRoleID());
	}
}
