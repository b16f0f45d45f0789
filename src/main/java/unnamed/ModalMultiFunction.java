/*
 * Expression function that passes its parameters, with the expression context's environment,
 * evaluator and viewer manager, to ModUIHelper.showModalMulti and returns null. Both constructors
 * ignore their arguments.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowUIFunction;

public final class ModalMultiFunction implements IBaseUIFunctionImpl {
	public ModalMultiFunction(WorkflowUIFunction f) {
	}

	@Override
	public final Object eval(UIExpContext uiexp, String name, Object[] params) throws Throwable {
		ModUIHelper.showModalMulti(uiexp.getEnv(), uiexp.getExpEvaluate(), null, uiexp.getViewerMgr(), params);
		return null;
	}

	public ModalMultiFunction(WorkflowUIFunction f, byte tag) {
		this(f);
	}
}
