/*
 * Expression function that stores a named variable in the UI context's environment.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowUIFunction;

public final class SetVariableFunction2 implements IBaseUIFunctionImpl {
	
	/**
	 * The workflow function is not kept, and the byte overload only delegates here.
	 */
	public SetVariableFunction2(WorkflowUIFunction wf) {
	}

	@Override
	public final Object eval(UIExpContext context, String funcName, Object[] args) {
		// args[0] becomes the name and args[1] is stored as given, so at least two arguments are
		// needed; the result is always true.
		String varName = VariantConvertor.toString(args[0]);
		Object varValue = args[1];
		VariableFacade.addVariable(context.getEnv(), varName, varValue);
		return true;
	}

	public SetVariableFunction2(WorkflowUIFunction wf, byte marker) {
		this(wf);
	}
}
