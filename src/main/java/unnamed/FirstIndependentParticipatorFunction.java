/*
 * A workflow function that returns, boxed as an Integer, the first independent participator for
 * the last work item of the node now executing. The result depends only on the context; the name
 * and arguments passed to eval do not affect it, and neither constructor keeps any state.
 */
package unnamed;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class FirstIndependentParticipatorFunction implements IWorkflowMidFunctionImpl {
    private FirstIndependentParticipatorFunction(WorkflowMidFunction function) {
    }

    @Override
    public final Object eval(MWorkflowExecContext context, String name, Object[] args) {
        int lastWorkItemID = context.getCurExecNode().getNodeData().getLastWorkItemID();
        int participator = context.getWorkflowInstance().getDataCache().getParticipator().firstindependentParticipator(lastWorkItemID);
        return Integer.valueOf(participator);
    }

    public FirstIndependentParticipatorFunction(WorkflowMidFunction function, byte marker) {
        this(function);
    }
}
