/*
 * Transfers a work item to another user inside the shared instance-command flow. The constructor
 * takes the work item from value 0. The callback reassigns it to the user in value 1, registers it
 * as the context's current update item, optionally attaches user info, picks the function ID and
 * re-enters the item's node. Only task and vote-task nodes accept the transfer.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecTask;
import com.vellelia.myerp.workflow.engine.nodes.ExecVoteTask;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 服务：工作项移交
 * 将工作项移交给指定的受移交人.<br>
 * 输入：外部文档
 * 
 */
public class TransferWorkitemCmd extends AbstactInstanceCmd {

	private WorkItem workItem = null;

	public TransferWorkitemCmd(WorkflowDocument document) {
		super(document);
		workItem = (WorkItem) document.getValue(0);
	}

	@Override
	public WorkflowDocument callback(WFInstance wfInstance, MWorkflowExecContext context) {

		// The new owner is written onto the work item before the node type is checked. On a
		// rejected node type, the item has already been changed in memory.
		int ToUserID = VariantConvertor.toInt(document.getValue(1));
		workItem.setUserID(ToUserID);

		context.setCurUpdateWorkItem(workItem);


		
		abstractExecNode node = wfInstance.getByID(workItem.getNodeID());

		// Value 2 acts as a flag, and value 3 is read only when that flag is true.
		boolean isTransferWithInfo = VariantConvertor.toBoolean(document.getValue(2));
		if (isTransferWithInfo) {
			String userInfo = VariantConvertor.toString(document.getValue(3));
			workItem.setUserInfo(userInfo);
		}
		
		// Function ID 12 marks a transfer that carries info, and 11 a plain transfer. The node
		// reads it when entered.
		context.setFuntionID(isTransferWithInfo ? 12 : 11);


		// Entering the node is what performs the transfer. Any other node type raises BKError.
		if (node instanceof ExecTask || node instanceof ExecVoteTask) {
			node.enter(context);
		} else {
			throw new BKError("当前节点类型不支持工作项移交!");
		}

		return null;
	}
}
