/*
 * Workflow function that returns the ID of the item found by key in the current workflow instance.
 * The key is the first argument, converted to a string.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkflowInstanceIdFunction implements IWorkflowMidFunctionImpl{
	public WorkflowInstanceIdFunction(WorkflowMidFunction fun)
		{
		}
	public final Object eval(MWorkflowExecContext ctx, String funcName, Object[] parms)
		{
			// Only the first argument is used; it must be present.
			String key = VariantConvertor.toString(parms[0]);
			WFInstance instance = ctx.getWorkflowInstance();
			// The key is looked up in the execution context's workflow instance, and the ID of the
			// result is returned.
			return instance.getByKey(key).getID();
		}
}
