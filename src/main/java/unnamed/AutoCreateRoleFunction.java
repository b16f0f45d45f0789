/*
 * Implements a UI function by building the expression text MidEvalExp({AutoCreateRole(a,b)}) from
 * the first two arguments, evaluating it through the viewer's expression engine, and returning
 * true; args must hold at least two elements.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.ui.web.WebFormula;

public final class AutoCreateRoleFunction implements com.vellelia.myerp.billui.function.IUIFunctionImpl {

	public AutoCreateRoleFunction(WebFormula webFormula) {
	}



	@Override
	public final Object eval(BillViewer client, String function, Object[] args) throws Throwable {		
		client.getUIExp().evaluate("MidEvalExp({" + "AutoCreateRole(" + args[0] + "," + args[1] + ")" + "})","");
		
		return true;
	}

}
