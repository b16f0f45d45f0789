/*
 * Workflow function that finds the node named by its first argument in the running instance. It
 * returns the user info of that node's last work item, or null when the data cache has no such
 * work item.
 */
package unnamed;

import com.vellelia.myerp.workflow.data.row.DNode;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class LastWorkItemUserFunction implements IWorkflowMidFunctionImpl {
    public LastWorkItemUserFunction(WorkflowMidFunction function) {
    }

    public final Object eval(MWorkflowExecContext context, String name, Object[] args) {
       // Expects the node key as a String in args[0].
       String nodeKey = (String)args[0];
       int nodeId = context.getWorkflowInstance().getByKey(nodeKey).getID();
       DNode node = context.getWorkflowInstance().getDataCache().getNode().getNodeData(nodeId);
       int lastWorkItemId = node.getLastWorkItemID();
       DWorkItem workItem = context.getWorkflowInstance().getDataCache().getWorkItem().getWorkItem(lastWorkItemId);
       return workItem != null ? workItem.getUserInfo() : null;
    }
 }
