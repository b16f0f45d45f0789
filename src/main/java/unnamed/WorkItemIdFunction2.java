/*
 * Workflow function that ignores its parameter name and arguments and returns the work item ID
 * held by the execution context it runs in.
 */
package unnamed;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkItemIdFunction2 implements IWorkflowMidFunctionImpl {

	public WorkItemIdFunction2(WorkflowMidFunction function) {
		super();
	}

	@Override
	public final Object eval(MWorkflowExecContext execContext, String paramName, Object[] args) {
		return execContext.getContextWorkItemID();
	}
}
