package unnamed;

import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.util.ArrayList;

public final class CandidateCountFunction
    implements IWorkflowMidFunctionImpl
{

    private CandidateCountFunction(WorkflowMidFunction workflowmidfunction)
    {
    }

    public final Object eval(MWorkflowExecContext mworkflowexeccontext, String s, Object aobj[])
    {
        WFInstance wfinstance = mworkflowexeccontext.getWorkflowInstance();
        // The count covers only the begin node's candidate users, whatever arguments are passed.
        // The result is boxed as an Integer.
        ArrayList arraylist = wfinstance.getDataCache().getNodeCandidateUser().getAllNodeCandidateUser(wfinstance.getBeginNode().getID());
        int i = arraylist.size();
        return Integer.valueOf(i);
    }

    /**
     * The byte argument only selects this public constructor over the private one.
     */
    public CandidateCountFunction(WorkflowMidFunction workflowmidfunction, byte b)
    {
        this(workflowmidfunction);
    }

}
