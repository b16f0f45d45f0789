package unnamed;

import com.vellelia.myerp.workflow.engine.action.ReStartInstance;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class RestartInstanceFunction
    implements IWorkflowMidFunctionImpl
{

    public RestartInstanceFunction(WorkflowMidFunction function)
    {
    }

    public final Object eval(MWorkflowExecContext context, String name, Object args[])
        throws Throwable
    {
        // args[0] must be an Integer, so an empty array or another type throws. The whole array is
        // also passed on.
        ReStartInstance action = new ReStartInstance((Integer)args[0], args);
        // A new context wraps the same bill context with the flag set to true.
        MWorkflowExecContext newContext = new MWorkflowExecContext(context.getMidBillContext(), true);
        ContainerManager.getContainerManager().serviceEnter(action, newContext);
        // Returns true whenever serviceEnter returns; any exception it throws propagates to the
        // caller.
        return Boolean.valueOf(true);
    }
}
