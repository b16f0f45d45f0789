package unnamed;

import com.vellelia.myerp.workflow.engine.action.ReStartInstance;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class RestartInstanceFunction
    implements IWorkflowMidFunctionImpl
{

    public RestartInstanceFunction(WorkflowMidFunction workflowmidfunction)
    {
    }

    public final Object eval(MWorkflowExecContext mworkflowexeccontext, String s, Object aobj[])
        throws Throwable
    {
        // aobj[0] must be an Integer, so an empty array or another type throws. The whole array is
        // also passed on.
        ReStartInstance restartinstance = new ReStartInstance((Integer)aobj[0], aobj);
        // A new context wraps the same bill context with the flag set to true.
        MWorkflowExecContext mworkflowexeccontext1 = new MWorkflowExecContext(mworkflowexeccontext.getMidBillContext(), true);
        ContainerManager.getContainerManager().serviceEnter(restartinstance, mworkflowexeccontext1);
        // Returns true whenever serviceEnter returns; any exception it throws propagates to the
        // caller.
        return Boolean.valueOf(true);
    }
}
