/*
 * Workflow mid-layer function that reports how many candidate users are registered for the begin
 * node of the running workflow instance; eval ignores its id and argument array and returns the
 * count boxed as an Integer.
 */
package unnamed;

import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.util.ArrayList;

public final class CandidateCountFunction
    implements IWorkflowMidFunctionImpl
{

    private CandidateCountFunction(WorkflowMidFunction function)
    {
    }

    public final Object eval(MWorkflowExecContext context, String id, Object args[])
    {
        WFInstance instance = context.getWorkflowInstance();
        ArrayList candidates = instance.getDataCache().getNodeCandidateUser().getAllNodeCandidateUser(instance.getBeginNode().getID());
        int count = candidates.size();
        return Integer.valueOf(count);
    }

    /**
     * Delegates to the private constructor; the marker byte is not used.
     */
    public CandidateCountFunction(WorkflowMidFunction function, byte marker)
    {
        this(function);
    }

}
