/*
 * Reactivates a work item that is out of use. The constructor loads the work item by the ID in
 * value 0 and takes the instance and node IDs from it. It sets the inherited instanceID so the
 * shared flow loads that instance. The callback re-enters the node with function ID 16, but only
 * when the item is still in the OUT_OF_USE state.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class TriggerWorkItemActiveCmd extends AbstactInstanceCmd {

	private int nodeID = -1;
	private WorkItem workItem = null;

	/**
	 * The constructor reaches the database through WorkItemHelper, so constructing the command can
	 * fail with any Throwable.
	 */
	public TriggerWorkItemActiveCmd(WorkflowDocument document, MWorkflowExecContext context) throws Throwable {
		super(document);

		int workItemID = VariantConvertor.toInt(document.getValue(0));

		workItem = WorkItemHelper.downloadWorkItem(context, workItemID);

		// Setting the inherited instanceID here ties the command to the instance that owns the
		// work item.
		instanceID = workItem.getInstanceID();
		nodeID = workItem.getNodeID();
	}

	@Override
	public WorkflowDocument callback(WFInstance wfInstance, MWorkflowExecContext context) {
		// In any other state the callback changes nothing and returns null.
		if (workItem.getState() == WorkItemState.OUT_OF_USE) {
			
			context.setCurUpdateWorkItem(this.workItem);
			
			// Function ID 16, together with the current update work item, tells the entered node
			// to reactivate that item.
			context.setFuntionID(16);

			abstractExecNode node = wfInstance.getByID(nodeID);
			node.enter(context);

		}

		return null;
	}
}
