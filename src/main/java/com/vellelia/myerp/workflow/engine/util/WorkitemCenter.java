/*
 * Creates work items for a node and moves them through accept, return and finish states in the
 * owning instance's data cache. createWorkItemInstance assigns a new ID, adds one participator row
 * per user and then the work item row. It records the item as the node's last work item, hands a
 * copy to the context and evaluates the commit expression. acceptWorkItem checks participator
 * rights before taking an item, and finishWorkItem accepts a NEW item first. stateCheck rejects
 * certain target states.
 */
package com.vellelia.myerp.workflow.engine.util;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.data.row.DParticipator;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkitemExt;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.MWorkflowFormula;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

import java.util.HashMap;

public class WorkitemCenter {
	private abstractExecNode node = null;
	private WFInstance instance = null;
	private String commitExpression = null;
	/** 挂起的工作项 */
	private boolean pendingFlag = false;
	/** 完成的工作项 */
	private boolean finishedFlag = false;

	public WorkitemCenter(abstractExecNode node, String commitExpression) {
		this.node = node;
		this.instance = node.getInstance();
		this.commitExpression = commitExpression;
	}

	/** 接受工作项 */
	public void acceptWorkItem(MWorkflowExecContext midContext, int workitemID, int userID) {

		boolean canAccept = instance.getDataCache().getParticipator().canAccept(workitemID, userID);
		if (canAccept) {

			DWorkItem workitem = instance.getDataCache().getWorkItem().getWorkItem(workitemID);
			workitem.setWorkitemState(WorkItemState.ACCEPTED);
			workitem.setAcceptTime(midContext.SQLCurrentTimeStamp());
			workitem.setUserID(userID);
		} else {
			throw new BKError("\u5de5\u4f5c\u9879\u9886\u53d6\u5931\u8d25\uff0c\u6743\u9650\u4e0d\u8db3\uff01");
		}
	}

	/** 工作项领回 */
	public void workItemSetNew(MWorkflowExecContext midContext, int workitemID, int userID) {
		// Only the user currently holding the item may hand it back; the user ID is reset to -1
		// and the state to NEW.
		DWorkItem workitem = instance.getDataCache().getWorkItem().getWorkItem(workitemID);
		if (workitem.getUserID() != userID) {
			throw new BKError("\u5de5\u4f5c\u9879\u5df2\u5206\u914d\u7ed9\u5176\u5b83\u7528\u6237");
		}
		workitem.setAcceptTime(null);
		workitem.setWorkitemState(WorkItemState.NEW);
		workitem.setUserID(-1);
	}

	/** 结束工作项，设置完成状态 */
	public void finishWorkItem(MWorkflowExecContext midContext, int workitemID, int userID, int result, String userInfo) {
		DWorkItem workitem = instance.getDataCache().getWorkItem().getWorkItem(workitemID);
		// A NEW item is accepted first, so the permission check in acceptWorkItem can throw and
		// stop the finish; an item in any other state keeps its stored user, and the userID
		// argument is not used.
		if (workitem.getWorkitemState() == WorkItemState.NEW) {
			this.acceptWorkItem(midContext, workitemID, userID);
		}

		String resultInfo = node.getResultInfo(result, midContext);

		workitem.setWorkitemState(WorkItemState.FINISHED);
		workitem.setBinaryresult(result);
		workitem.setUserInfo(userInfo);
		workitem.setResultInfo(resultInfo);
		workitem.setFinishTime(midContext.SQLCurrentTimeStamp());

		// The source user is looked up with the item's stored user, which after an implicit accept
		// equals userID, and saved on the work item's extension row.
		int srcUserID = instance.getDataCache().getParticipator().getSrcUserID(workitemID, workitem.getUserID());

		DWorkitemExt ext = instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(workitemID);
		ext.setSrcUserID(srcUserID);
	}

	/**
	 * 按照参与者是一个累加集的模型构建工作项
	 * 
	 * @param midContext
	 * @param userSrcMap  key<用户ID> value<源用户ID>
	 * @return 返回新建工作项的ID
	 * @throws Throwable
	 */
	public int createWorkItemInstance(MWorkflowExecContext midContext, HashMap userSrcMap, boolean isMobileTask, int nodeRefDocID, String wiTitle) throws Throwable {
		// create workitem
		int workitemID = WorkflowSeed.applyID(midContext.getMidBillContext(), 2);

		// Keys and values must be Integer or the casts fail; an empty map creates a work item with
		// no participator rows.
		for (Object obj : userSrcMap.keySet()) {
			int keyUserID = (Integer) obj;

			DParticipator participator = new DParticipator();
			participator.setUserID(keyUserID);
			participator.setWorkitemID(workitemID);
			participator.setInstanceID(instance.getInstanceID());
			participator.setSrcUserID((Integer) userSrcMap.get(keyUserID));
			instance.getDataCache().getParticipator().addRow(participator);
		}

		DWorkItem workItem = new DWorkItem();
		workItem.setCreateTime(midContext.SQLCurrentTimeStamp());
		workItem.setWorkitemID(workitemID);
		workItem.setWorkitemName(node.getCaption());
		workItem.setInstanceID(instance.getInstanceID());
		workItem.setNodeID(node.getID());
		workItem.setNodeType(node.getType());
		workItem.setCustomData(node.getNode().getCustomData());
		workItem.setResultInfo(node.getResultInfo(-2, midContext));
		workItem.setMobileTask(isMobileTask);
		workItem.setVerID(this.instance.getVerID());
		workItem.setNodeRefDocID(nodeRefDocID);
		workItem.setWorkitemState(WorkItemState.NEW);
		workItem.setWorkitemDesc(wiTitle);

		instance.getDataCache().getWorkItem().addRow(workItem);

		WorkItem curWorkItem = midContext.getCurUpdateWorkItem();
		if (curWorkItem != null && !curWorkItem.isVote()) {
			// 非投票的工作项更新时记录父工作项
			workItem.setParentWorkitemID(midContext.getParentWorkitemID());
		}
		// splitInstanceSync in InstanceSplitCenter reads this last work item ID to decide whether
		// a synchronous split may proceed.
		node.getNodeData().setLastWorkItemID(workitemID);// 保存节点最新的工作项

		midContext.addNewWorkItem(WorkItemHelper.downloadWorkItemFromDataCash(midContext, instance.getDataCache(), workitemID));

		midContext.getLastWorkItemOperatorID();

		MWorkflowFormula midExp = midContext.getWorkflowMidExp();
		// The commit expression runs after the row is cached and handed to the context, so the new
		// work item already exists when it is evaluated.
		midExp.evaluate(this.commitExpression, "\u521b\u5efa\u5de5\u4f5c\u9879\u89e6\u53d1\u5668");

		return workitemID;
	}

	/** 状态改变检测 */
	public void stateCheck(int stateNew, int stateOld) {

		// Setting a state to itself always throws; otherwise target states 2, 3 and 4 each throw
		// with their own message, and any other target passes, for example stateCheck(1, 0)
		// returns while stateCheck(2, 1) throws.
		if (stateOld == stateNew) {
			throw new BKError("\u65e0\u6548\u7684\u5de5\u4f5c\u9879\u72b6\u6001\u4fee\u6539");
		}

		if (stateNew == 3) {
			throw new BKError("\u6b64\u5de5\u4f5c\u9879\u5df2\u5931\u6548");
		} else if (stateNew == 2) {
			throw new BKError("\u6b64\u5de5\u4f5c\u9879\u5df2\u7ecf\u88ab\u5b8c\u6210");
		} else if (stateNew == 4) {
			throw new BKError("\u6b64\u5de5\u4f5c\u9879\u5df2\u7ecf\u88ab\u6302\u8d77");
		}
	}
}
