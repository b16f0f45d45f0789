/*
 * Fires a due timeout for a work item. The callback finds the work item in the instance cache,
 * then its node, and enters that node with function ID 10 and the timeout task on the context.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.timeout.TimeOutTask;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 超时任务
 * 
 * 
 */
public class UpdateTimeOutTask extends InstanceCmd {
	
	private TimeOutTask timeOutTask;

	public UpdateTimeOutTask(TimeOutTask timeOutTask) {
		super(timeOutTask.getInstanceID());
		this.timeOutTask = timeOutTask;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		DWorkItem dWorkItem = instance.getDataCache().getWorkItem().getWorkItem(this.timeOutTask.getWorkitemID());
		abstractExecNode node = instance.getByID(dWorkItem.getNodeID());
		// If the timeout event for this work item and event ID is no longer in the cache, the
		// callback returns without entering the node, so a stale timeout has no effect.
		boolean isTimeOutTaskExist = node.getInstance().getDataCache().getTimeoutEvent()
				.isTimeOutTaskExist(this.timeOutTask.getWorkitemID(), this.timeOutTask.getEventID());
		if (!isTimeOutTaskExist) {
			return null;
		}	
		execContext.setFuntionID(10);
		execContext.setTimeOutTask(this.timeOutTask);
		node.enter(execContext);
		return null;
	}

}
