/*
 * Finishes the given work item of a task node and creates new work items for a list of
 * participants. The work item comes from value 0. Participants come either from row set 0, with
 * result and info at values 1 and 2, or from a single ID at value 1, with result and info at
 * values 2 and 3. The stored work item row is marked finished with the operator, time, result and
 * info. Then the node's commit event fires, and the node creates work items keyed by participant.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.table.TWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecTask;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.participator.PPUtil;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DeliverWorkitemCmd extends AbstactInstanceCmd {
	private WorkItem workItem = null;

	public DeliverWorkitemCmd(WorkflowDocument doc) {
		super(doc);
		workItem = (WorkItem)doc.getValue(0);
	}

	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) throws SQLException {
		InstanceDataCache idc = null;
		int participatorID = 0, result = 0, currentParticipatorID = 0;
		String info = null;
		ArrayList participatorList = new ArrayList();

		if (this.document.getRowSetCount() > 0) {
			participatorList.addAll(PPUtil.decodeFromBKRowSet(context, this.document.getRowSet(0)));
			result = VariantConvertor.toInt(this.document.getValue(1));
			info = VariantConvertor.toString(this.document.getValue(2));
		} else {
			participatorID = VariantConvertor.toInt(this.document.getValue(1));
			participatorList.add(Integer.valueOf(participatorID));
			result = VariantConvertor.toInt(this.document.getValue(2));
			info = VariantConvertor.toString(this.document.getValue(3));
		}

		idc = instance.getDataCache();

		abstractExecNode node = instance.getByID(this.workItem.getNodeID());

		// Returns null without touching any data when the work item's node is not an ExecTask.
		if (!(node instanceof ExecTask))
			return null;

		currentParticipatorID = context.getOperatorID();
		// The context is given the current node and work item before the commit event and work
		// item creation run.
		context.setCurExecNode(node);
		context.setCurUpdateWorkItem(this.workItem);
		ExecTask nodeTask = (ExecTask) node;

		TWorkItem tWorkItem = idc.getWorkItem();

		// The row is taken from the instance's data cache, so the finish fields below are set on
		// the cached copy.
		DWorkItem dWorkItem = tWorkItem.getWorkItem(this.workItem.getID());

		dWorkItem.setBinaryresult(result);
		dWorkItem.setResultInfo(nodeTask.getResultInfo(result, context));
		dWorkItem.setUserInfo(info);
		dWorkItem.setUserID(currentParticipatorID);
		dWorkItem.setFinishTime(context.SQLCurrentTimeStamp());
		dWorkItem.setWorkitemState(WorkItemState.FINISHED);

		nodeTask.doWorkItemCommitEvent(context);

		HashMap parameters = new HashMap();

		Iterator pit = participatorList.iterator();
		while (pit.hasNext()) {
			participatorID = ((Integer) pit.next()).intValue();
			// Keys are participant IDs and every value is the current operator, so duplicates in
			// the list collapse into one entry. Example: participants 5, 5 and 9 with operator 2
			// give {5=2, 9=2}.
			parameters.put(participatorID, currentParticipatorID);
		}

		nodeTask.createWorkItemInstance(context, parameters);

		return null;
	}
}
