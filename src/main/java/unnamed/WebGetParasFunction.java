package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebGetParasFunction implements IMidFunctionImpl{

	public WebGetParasFunction(WebFormula webFormula) {
	}

	/**
	 * With no arguments this returns true. Otherwise it returns the named parameter's values, else
	 * the second argument cast to Object[], else an empty array.
	 */
	public final Object eval(MBillContext fnContext, String fnName, Object[] parameters) {
		if(parameters.length>0){
			String parameterName = VarUtil.toString(parameters[0]);
			Object[] parameterValues = fnContext.getParameterValues(parameterName);
			if(parameterValues==null){
				if(parameters.length>1){
					parameterValues = (Object[])parameters[1];
				}else{
					parameterValues = new Object[0];
				}
			}
			return parameterValues;
		}
		return true;
	}

}
