/*
 * Workflow function that returns the ID of the work item the context is currently updating, or -1
 * when there is none. Its name and arguments are ignored.
 */
package unnamed;

import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkItemIdFunction implements IWorkflowMidFunctionImpl {

	public WorkItemIdFunction(WorkflowMidFunction define) {
	}

	public Object eval(MWorkflowExecContext context, String pName, Object[] pos) {
		int workItemId = -1;
		WorkItem workItem = context.getCurUpdateWorkItem();
		if(workItem!=null){
			workItemId = workItem.getID();
		}
		return workItemId;
	}

}
