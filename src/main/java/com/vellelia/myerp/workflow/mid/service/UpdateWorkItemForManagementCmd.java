/*
 * Reassigns a work item for management use. Value 0 is the WorkItem and value 1 the Integer ID of
 * the new operator. Vote items are rejected with a BKError. After the user ID is changed, the
 * owning node is re-entered with function ID 3, but only when the item's new state differs from
 * its old one. The extended state is then copied onto the cached work item with the same ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 更新工作项（管理用）
 * 
 */
public class UpdateWorkItemForManagementCmd extends AbstactInstanceCmd {

	/**
	 * 构造方法
	 * 
	 * @param document
	 */
	public UpdateWorkItemForManagementCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		// 获取工作项
		WorkItem item = (WorkItem) document.getValue(0);
		// 获取变更后的操作人ID
		int targetID = (Integer) document.getValue(1);
		if (item.isVote()) {
			throw new BKError("投票工作项无法更改状态");
		}
		abstractExecNode node = instance.getByID(item.getNodeID());
		int oldState = item.getState();
		int newState = item.getNewState();
		// 设置目标操作用户
		item.setUserID(targetID);
		// 状态发生变化时重新进入节点
		if (oldState != newState) {
			execContext.setFuntionID(3);
			node.enter(execContext);
		}
		// 设置工作项扩展状态
		instance.getDataCache().getWorkItem().getWorkItem(item.getID()).setWorkitemExState(item.getExState());
		
		WorkflowDocument result = new WorkflowDocument();
		result.setCmdID(document.getCmdID());
		return result;
	}
}
