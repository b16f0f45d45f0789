/*
 * A workflow function that ignores its description and arguments and returns the work item whose
 * ID is the last one recorded on the context's current execution node.
 */
package unnamed;

import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

public final class WorkItemFunction implements IWorkflowMidFunctionImpl {
   public WorkItemFunction(WorkflowMidFunction parent) {
   }

   @Override
   public final Object eval(MWorkflowExecContext ctx, String desc, Object[] args) throws Throwable {
      // Any failure from the download propagates out through the throws clause.
      WorkItem workItem = WorkItemHelper.downloadWorkItem(ctx, ctx.getCurExecNode().getNodeData().getLastWorkItemID());
      return workItem;
   }
}
