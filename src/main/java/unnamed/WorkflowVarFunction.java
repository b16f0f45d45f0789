/*
 * Workflow expression function that returns a workflow variable's value through
 * WorkflowVarHelper.getVarValue, taking the variable key and an optional node key from its
 * arguments.
 */
package unnamed;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.base.WorkflowVarHelper;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.text.ParseException;

public final class WorkflowVarFunction implements IWorkflowMidFunctionImpl {

	/**
	 * The function descriptor is not kept; instances hold no state.
	 */
	public WorkflowVarFunction(WorkflowMidFunction function) {
	}
	
	@Override
	public final Object eval(MWorkflowExecContext context, String name, Object[] paramsValue) throws ParseException {
		// arguments: key, optional nodeKey (defaults to the current node)
		String key = (String)paramsValue[0];
		String nodeKey = null;
		// A second argument is used even when it is null; only a missing one falls back to the
		// current node. An empty argument array fails on the first read.
		if (paramsValue.length > 1) {
			nodeKey = (String)paramsValue[1];
		}
		else {
			nodeKey = context.getCurNodeKey();
		}
		return WorkflowVarHelper.getVarValue(context, nodeKey, key);
	}
}
