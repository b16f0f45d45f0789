/*
 * Service that sets a new state on one work item. The constructor reads the item's instance ID
 * from wf_workitem. callback loads the item from the instance's data cache, sets the stored state
 * and applies the change through WorkItemHelper.doUpdate.
 */
package com.vellelia.myerp.workflow.mid.mobileservice;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

public class CommitWorkItem extends AbstractService {
	private int workItemID = -1;
	private int newState = -1;
	private int instanceID = -1;

	public CommitWorkItem(IMapContext context, int workitemID, int state) throws Throwable {
		this.workItemID = workitemID;
		this.newState = state;
		StringBuilder builder = new StringBuilder(100);
		builder.append("select instanceID from wf_workitem where workitemID=?");
		// Parameterized query on the work item ID; bkGetInt(1) then reads the single selected
		// column, instanceID.
		BKRowSet itemRowSet = context.getDBM().getPrepareResultSet(builder.toString(), new Object[] { workItemID });
		// When no row matches, instanceID keeps its initial -1, and getInstanceID reports -1.
		if (itemRowSet.bkSize() > 0) {
			itemRowSet.bkFirst();
			this.instanceID = itemRowSet.bkGetInt(1);
		}
		itemRowSet.close();
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) {
		WorkItem workItem = WorkItemHelper.downloadWorkItemFromDataCash(context, instance.getDataCache(), workItemID);
		// The state passed to the constructor is applied unchanged.
		workItem.setNewState(newState);
		return WorkItemHelper.doUpdate(context, instance, workItem, null, false);
	}

	@Override
	public int getInstanceID() {
		return instanceID;
	}

}
