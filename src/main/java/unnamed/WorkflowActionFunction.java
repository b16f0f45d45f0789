/*
 * Workflow function that instantiates the class named by its first argument and runs it as a
 * workflow action against the execution context. It returns the action's result, or null when
 * RttiUtil yields no instance.
 */
package unnamed;

import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.workflow.mid.base.IWorkflowMidAction;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkflowActionFunction implements IWorkflowMidFunctionImpl {

	public WorkflowActionFunction(WorkflowMidFunction function) {

	}

	public final Object eval(MWorkflowExecContext context, String name,
			Object[] args) throws Throwable {

		// The first argument must be a String class name, and the created object must implement
		// IWorkflowMidAction or the cast fails.
		String className = (String) args[0];
		Object instance;
		if ((instance = RttiUtil.instance(className)) != null) {
			IWorkflowMidAction action;
			return (action = (IWorkflowMidAction) instance).doAction(context);
		} else {
			return null;
		}

	}
}
