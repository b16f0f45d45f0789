/*
 * Looks up the workflow instance for a bill, builds a ReStartInstance from it and the full
 * argument array, and hands it to the container manager in a new execution context. The call
 * returns true whenever no Throwable is thrown; any failure propagates to the caller.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.engine.action.ReStartInstance;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.engine.util.WorkflowInstanceUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

/**
 * Restarts the workflow instance linked to a bill. The bill id comes from args[0].
 */
public final class RestartWorkflowFunction
    implements IWorkflowMidFunctionImpl
{

    public RestartWorkflowFunction(WorkflowMidFunction function)
    {
    }

    public final Object eval(MWorkflowExecContext context, String id, Object args[])
        throws Throwable
    {
    	// Only args[0] is converted. The id argument is not used.
    	int billID = VariantConvertor.toInt(args[0]);
    	  int instanceID = WorkflowInstanceUtil.getInstanceByBill(context.getDBM(), billID);
    	  // All args, including the bill id at index 0, are passed on to the restart action.
    	  ReStartInstance reStartInstance =  new ReStartInstance(instanceID, args);
    	  MBillContext mBillContext = context.getMidBillContext();
    	  // A new MWorkflowExecContext wraps the caller's bill context, so the restart runs in its
    	  // own context rather than in the one passed to eval.
    	  ContainerManager.getContainerManager().serviceEnter(reStartInstance, new MWorkflowExecContext(mBillContext, true));
            return true;
    }
}
