/*
 * Implements a workflow function whose eval ignores its name and arguments and returns the
 * participator ID held in the execution context.
 */
package unnamed;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

/**
 * 当前执行人的ID
 */
public final class ParticipatorIdFunction implements IWorkflowMidFunctionImpl {
	/**
	 * The function definition passed in is not kept.
	 */
	public ParticipatorIdFunction(WorkflowMidFunction function) {
	}
	
	@Override
	public final Object eval(MWorkflowExecContext context, String name, Object[] args) {
		return context.getContextParticipatorID();
	}
}
