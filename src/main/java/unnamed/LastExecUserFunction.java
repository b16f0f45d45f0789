/*
 * Workflow function that takes a node key from the first argument and returns the user ID on the
 * work item of that node's most recent execution.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class LastExecUserFunction implements IWorkflowMidFunctionImpl {
	public LastExecUserFunction(WorkflowMidFunction parent) {
		super();
	}

	@Override
	public final Object eval(MWorkflowExecContext context, String functionName, Object[] args) {
		String key = VariantConvertor.toString(args[0]);
		WFInstance instance = context.getWorkflowInstance();
		int nodeID = instance.getByKey(key).getID();
		int execID = instance.getDataCache().getNode().getNodeData(nodeID).getLastExecID();
		// Stays -1 when the node has no recorded execution (ID 0 or less) or when no work item
		// matches that execution.
		int userID = -1;
		if (execID > 0) {
			DWorkItem workItem = instance.getDataCache().getWorkItem().getWorkItemByExecID(execID);
			if (workItem != null) {
				userID = workItem.getUserID();
			}
		}
		return userID;
	}
}
