/*
 * Returns the value of the variable named by the first argument, looked up in the viewer's
 * environment.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.web.WebFormula;

public final class VariableFunction implements IUIFunctionImpl {
	public VariableFunction(WebFormula formula) {
	}

	public final Object eval(BillViewer billViewer, String name, Object[] args) {
		// args must hold at least one element; the function name is not used.
		String variableName = VarUtil.toString(args[0]);
		return VariableFacade.getVariable(App.getEnv(billViewer), variableName);
	}
}
