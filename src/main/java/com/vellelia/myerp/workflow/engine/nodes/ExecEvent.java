/*
 * Runs an event node that waits for an outside completion. Entering with function ID 1 locks the
 * node and creates both a pending work item and an event row keyed by that work item. Entering
 * with function ID 17 completes the work item with the submitted binary result, deletes the event
 * row, unlocks the node and leaves. Result descriptions come first from a per-node map filled by
 * setResultInfoTable, then from the global setting.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowSettingHelper;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.row.DEvent;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.model.node.Event;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.virtualproperty.ResultInfoItem;

import java.util.HashMap;
import java.util.List;

public class ExecEvent extends abstractExecNode {
	/**
	 * Set in init; its action event and wait source type are copied into each event row.
	 */
	private Event event = null;

	/**
	 * 指定的结果描述，若没有，则调用全局结果描述
	 */
	private HashMap resultInfoMap = null;

	@Override
	public int getType() {
		return 14;
	}

	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		super.init(instance, node, swimline);
		this.event = (Event) node;
		
	}

	@Override
	public synchronized void enter(MWorkflowExecContext context) {

		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "节点进入begin");
		
		int funcID = context.getFuntionID();
		context.setCurExecNode(this);
		switch (funcID) {
		case 1:
			this.execute(context);
			break;
		case 17:
			//补全承办WorkItem数据
			WorkItem workItemData = context.getCurUpdateWorkItem();
			int newState = workItemData.getNewState();
			// The state transition is checked before any cached data is changed.
			WorkItemState.stateCheck(workItemData.getState(), newState); //检查状态切换
			int workItemId = workItemData.getID();
			int binaryres = workItemData.getBinaryResult();
			String userInfo = workItemData.getUserInfo();
			String resultInfo = this.getResultInfo(binaryres, context);
			
			DWorkItem workItem = this.instance.getDataCache().getWorkItem().getWorkItem(workItemId);
			// The cached row is marked FINISHED whatever new state was reported, and its
			// description is rebuilt from the submitted binary result.
			workItem.setWorkitemState(WorkItemState.FINISHED);
			workItem.setBinaryresult(binaryres);
			workItem.setUserInfo(userInfo);
			workItem.setResultInfo(resultInfo);
			workItem.setFinishTime(context.SQLCurrentTimeStamp());
			
			// The binary result is also kept on the node so later steps can read it.
			this.nodeData.setBinaryResult(binaryres);
			
			//删除事件数据
			this.instance.getDataCache().getEvent().deleteEvent(workItemId);
			//解除节点锁定
			this.setTaskLockState(context, false);
			
			//驱动流程向下走
			this.doLeave(context);
			break;
		default:
			// Any function ID other than 1 or 17 fails entry.
			throw new BKError(this.key + " " + this.caption + "进入失败!");
		}
		
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "节点进入end");
	}

	/**
	 * 调用者：直接进入
	 */
	@Override
	protected final void execute(MWorkflowExecContext context) {
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "流转进入begin");
		
		// Unlike a decision task, an event node has no re-entry path, so any locked entry is
		// rejected.
		if (this.nodeData.isTaskLock())
		{
			throw new BKError(this.caption + "节点已锁定，进入失败！");
		}
		//记录上级执行项
		this.nodeData.setParentExecID(context.getParentExecID());
		// The lock is taken before the work item is created; entry 17 releases it.
		this.setTaskLockState(context, true);
		this.createWorkItem(context);
		
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "流转进入end");
	}

	public void createWorkItem(MWorkflowExecContext context) {

		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "创建工作项begin");
		
		// The flag is set first and cleared again in doLeave.
		this.nodeData.setWorkitemCreated(true);

		//关闭上一工作项
		DWorkItem workitemData;
		int lastWorkitemID;
		// The value -1 means there is no earlier work item. An earlier item that is not finished
		// is disabled, and a finished one is left unchanged.
		if((lastWorkitemID = this.nodeData.getLastWorkItemID()) != -1) {
			workitemData = instance.getDataCache().getWorkItem().getWorkItem(lastWorkitemID);
			if(workitemData != null && workitemData.getWorkitemState() != WorkItemState.FINISHED) {
				workitemData.setWorkitemState(WorkItemState.DISABLE);
			}
		}
		
		//申请工作项ID
		int newWorkItemId = WorkflowSeed.applyID(context.getMidBillContext(), 2);
		//创建新工作项
		workitemData = new DWorkItem();
		workitemData.setCreateTime(context.SQLCurrentTimeStamp());
		workitemData.setWorkitemID(newWorkItemId);
		// The node remembers the new ID as its last work item.
		this.nodeData.setLastWorkItemID(workitemData.getWorkitemID());
		workitemData.setWorkitemName(this.caption);
		workitemData.setInstanceID(this.instance.getInstanceID());
		workitemData.setNodeID(this.nodeId);
		workitemData.setNodeType(this.getType());
		workitemData.setCustomData(this.getNode().getCustomData());
		// The initial description is looked up with binary result -2; on completion it is replaced
		// using the submitted result.
		workitemData.setResultInfo(this.getResultInfo(-2, context));
		workitemData.setVerID(this.instance.getVerID());
		
		// The new item starts OUT_OF_USE.
		workitemData.setWorkitemState(WorkItemState.OUT_OF_USE);
		workitemData.setWorkitemDesc(this.caption);
		
		workitemData.setAcceptTime(context.SQLCurrentTimeStamp()); // 工作项分派时间 = 工作项接受时间
	
		WorkItem parentWorkItemData = context.getCurUpdateWorkItem();
		// A parent work item ID is set only when a current update work item exists and is not a
		// vote.
		if(parentWorkItemData != null && !parentWorkItemData.isVote())
		{
	    	workitemData.setParentWorkitemID(context.getParentWorkitemID());
		}
		
		this.instance.getDataCache().getWorkItem().addRow(workitemData);
		
		//构造一个事件
		DEvent eventData = new DEvent();
		eventData.setInstanceID(this.instance.getInstanceID());
        eventData.setWorkitemID(newWorkItemId);
        // 节点ID
        eventData.setNodeID(this.nodeId);
        // 事件定义
        eventData.setActionEvent(event.getActionEvent());
        eventData.setWaitSourceType(event.getWaitSourceType());
        // The event row is tied to the work item ID, which is what deleteEvent uses on completion.
        this.instance.getDataCache().getEvent().addRow(eventData);
        
        context.setContextWorkItemID(newWorkItemId);
	}

 
	@Override
	protected final void doLeave(MWorkflowExecContext context)
	{
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecTask do Leave begin");
		
		//退出当前节点时清除必要数据
		if (this.nodeData.isWorkitemCreated())
		{
			this.nodeData.setWorkitemCreated(false);
		}
		super.doLeave(context);
		
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecTask do Leave end");
	}

	/**
	 * 把VirtualProperty中的resultInfoTable解析成map
	 */
	public void setResultInfoTable(String resultInfoTable) {
		// A null or empty table leaves the map as it is, possibly null. Repeated calls add to the
		// same map, and a later key overwrites an earlier one.
		if (resultInfoTable == null || resultInfoTable.length() == 0)
			return;

		if (this.resultInfoMap == null) {
			this.resultInfoMap = new HashMap();
		}
		List<ResultInfoItem> resultInfo = WorkflowSettingHelper.parseResultInfoTable(resultInfoTable);
		for (ResultInfoItem item : resultInfo) {
			this.resultInfoMap.put(item.getKey(), item.getInfo());
		}
	}

	/**
	 * 优先取节点指定的结果描述，没有则取全局结果描述
	 */
	@Override
	public String getResultInfo(int binaryResult, MWorkflowExecContext context) {
		String resultInfo = null;
		// For example, if the map has no entry for the given result, the global description for
		// that result is returned.
		if (this.resultInfoMap != null) {
			resultInfo = (String) this.resultInfoMap.get(binaryResult);
		}
		if (resultInfo == null) {
			resultInfo = BPMConfigUtil.getGlobalResultInfo(binaryResult, context.getMidBillContext());
		}
		return resultInfo;
	}
}
