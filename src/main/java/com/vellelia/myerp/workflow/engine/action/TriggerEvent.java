/*
 * Completes an event node's work item from outside the engine. The work item is marked FINISHED
 * for the current operator with binary result 1, function ID 17 is set, and the work item's node
 * is entered.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 这个函数用来触发事件节点
 * 
 * 
 */
public class TriggerEvent extends InstanceCmd {

	private WorkItem workItem = null;

	public TriggerEvent(WorkItem workItem) {
		// The work item supplies the instance ID, so a null work item fails here.
		super(workItem.getInstanceID());
		this.workItem = workItem;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		// 这里如果设置审批结果为1,代表同意
		this.workItem.setNewState(WorkItemState.FINISHED);
		this.workItem.setUserID(execContext.getOperatorID());
		this.workItem.setBinaryResult(1);
		execContext.setFuntionID(17);
		abstractExecNode node = instance.getByID(workItem.getNodeID());
		node.enter(execContext);
		return null;
	}

}
