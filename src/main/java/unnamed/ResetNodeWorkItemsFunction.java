/*
 * Workflow formula function that disables every live work item of the node whose key is args[0].
 * If any were found, it marks the node's work items as not created and releases its task lock. It
 * returns true in every case.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.util.ArrayList;
import java.util.Iterator;

final public class ResetNodeWorkItemsFunction implements IWorkflowMidFunctionImpl {

  public ResetNodeWorkItemsFunction(WorkflowMidFunction function) {
  }

  @Override
  public final Object eval(final MWorkflowExecContext context, final String functionName, final Object[] args) {
    String nodeKey = VariantConvertor.toString(args[0]);
    WFInstance wfInstance = context.getWorkflowInstance();
    // args[0] must be present and name an existing node, since the lookup result is used directly.
    int nodeID = wfInstance.getByKey(nodeKey).getID();
    // The result is cast to ArrayList below, so the data cache must return that type.
    Object workItem = wfInstance.getDataCache().getWorkItem().getAllAliveWorkItemByNodeID(nodeID);

    DWorkItem item;
    // The state change sits in the loop's update clause, so each item is disabled right after it
    // is fetched.
    for(Iterator iterator = ((ArrayList)workItem).iterator(); iterator.hasNext(); item.setWorkitemState(WorkItemState.DISABLE)) {
      item = (DWorkItem)iterator.next();
    }

    // The node flags are reset only when at least one item was disabled; the node is fetched again
    // by its ID.
    if (((ArrayList)workItem).size() > 0) {
      wfInstance.getByID(nodeID).getNodeData().setWorkitemCreated(false);
      wfInstance.getByID(nodeID).setTaskLockState(context, false);
    }

    return true;
  }
}
