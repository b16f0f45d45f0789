package unnamed;

import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebHasEntryRightFunction implements IMidFunctionImpl {

	public WebHasEntryRightFunction(WebFormula wf, byte unused) {
		super();
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] para) {
		boolean hasRight = false;

		String entryKey = "" + para[0];

		Env env = context.getEnv();
		int roleID = env.getRoleID();

		hasRight = CRights.hasEntryRight(env, App.getMetaRight(env, false), entryKey, false, roleID);

		return hasRight;
	}
}
