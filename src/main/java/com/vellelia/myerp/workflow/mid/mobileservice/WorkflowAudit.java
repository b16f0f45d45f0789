/*
 * Service that finishes one work item with an audit result. The constructor reads the item's
 * instance ID from wf_workitem. callback loads the item from the instance's data cache, sets it to
 * FINISHED, attaches the binary result and the user info, and applies the change through
 * WorkItemHelper.doUpdate.
 */
package com.vellelia.myerp.workflow.mid.mobileservice;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

public class WorkflowAudit extends AbstractService {
	private int workItemID = -1;
	private int instanceID = -1;
	private int binaryResult = -1;
	private String userInfo = null;

	public WorkflowAudit(IMapContext context, int workItemID, int binaryResult, String userInfo) throws Throwable {
		this.workItemID = workItemID;
		this.binaryResult = binaryResult;
		this.userInfo = userInfo;
		StringBuilder builder = new StringBuilder(100);
		builder.append("select instanceID from wf_workitem where workitemID=?");
		BKRowSet itemRowSet = context.getDBM().getPrepareResultSet(builder.toString(), new Object[] { workItemID });
		// When no row matches, instanceID keeps its initial -1, and getInstanceID reports that
		// value.
		if (itemRowSet.bkSize() > 0) {
			itemRowSet.bkFirst();
			this.instanceID = itemRowSet.bkGetInt(1);
		}
		itemRowSet.close();
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) {
		WorkItem workItem = WorkItemHelper.downloadWorkItemFromDataCash(context, instance.getDataCache(), workItemID);
		// The target state is always FINISHED here, unlike CommitWorkItem, where the caller
		// chooses the state.
		workItem.setNewState(WorkItemState.FINISHED);
		// The stored result and user text are copied onto the work item before the update.
		workItem.setBinaryResult(binaryResult);
		workItem.setUserInfo(userInfo);
		return WorkItemHelper.doUpdate(context, instance, workItem, null, false);
	}

	@Override
	public int getInstanceID() {
		return instanceID;
	}

}
