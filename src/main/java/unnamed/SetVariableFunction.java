/*
 * An expression function that stores params[1] in the expression environment under params[0]
 * converted to a string, and returns true. It needs at least two parameters.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.datatype.VariantConvertor;

final class SetVariableFunction implements IBaseUIFunctionImpl { 

	SetVariableFunction(final UIFunctionRegistry2 registry, byte unused) {
		this(registry);
	}

	private SetVariableFunction(final UIFunctionRegistry2 registry) {
	}

	public final Object eval(UIExpContext env, String name, Object[] params) {
		String key = VariantConvertor.toString(params[0]);
		VariableFacade.addVariable(env.getEnv(), key, params[1]);
		return true;
	}

}
