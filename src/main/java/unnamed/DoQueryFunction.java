/*
 * Exposes a row-set query as a UI expression function. eval ignores the context and function name
 * and passes the raw parameters, with the shared GeometryUtil.env, to
 * QueryFunctionHelper.doQueryRowSet.
 */
package unnamed;

import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowUIFunction;

/**
 * 根据参数查询，返回RowSet类型数据
 * 
 */
public final class DoQueryFunction implements IBaseUIFunctionImpl {
	public DoQueryFunction(WorkflowUIFunction function) {
	}

	public final Object eval(UIExpContext uiExpContext, String functionName, Object[] params) throws Throwable {
		return QueryFunctionHelper.doQueryRowSet(GeometryUtil.env, params);
	}

	/**
	 * The byte argument only selects this overload; it delegates to the single-argument
	 * constructor.
	 */
	public DoQueryFunction(WorkflowUIFunction function, byte marker) {
		this(function);
	}
}
