/*
 * Deletes a login session as a bill-viewer UI function: the first argument becomes an int session
 * id, which the login center deletes when the environment provides one, otherwise the matching
 * s_login row is deleted directly. The call always returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.ui.web.WebFormula;

public final class DeleteLoginSessionFunction2 implements IUIFunctionImpl {
	public DeleteLoginSessionFunction2(WebFormula formula) {

	}

	public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
		// Only the first argument is read, so args must hold at least one element.
		int sessionId = VarUtil.toInt(args[0]);
		ILoginCenter loginCenter;
		if ((loginCenter = EnvUtil.getLoginCenter()) != null) {
			 loginCenter.deleteLoginInUI(App.getEnv(viewer), sessionId);
		} else {
			BKMSysBase.SysDBQuery_DBUpdate("delete from s_login where sessionid=" + sessionId, true, App.getEnv(viewer));
		}

		return true;
	}
}
