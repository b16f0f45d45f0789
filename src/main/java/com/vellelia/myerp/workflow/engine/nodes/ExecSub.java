/*
 * Runs a sub-workflow node. execute locks the node, creates work items for its participants and
 * evaluates the optional sub-instance trigger. Work-item updates later arrive through enter with
 * function 2, where finishing the item starts a sub-workflow instance for the given bill. An
 * asynchronous sub-flow completes the node at once; a synchronous one stays open until function 8
 * syncs the sub-instance and completes it for a random participator. Completion finishes the work
 * item, clears the created flag, leaves and releases the lock.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.engine.util.NodeBillWFCenter;
import com.vellelia.myerp.workflow.engine.util.WorkitemCenter;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.MWorkflowFormula;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Swimline;

import java.util.HashMap;
import java.util.List;

public class ExecSub extends abstractExecNode {
	private Swimline swimline = null;
	private Sub subNode = null;
	private NodeBillWFCenter nodeBillCenter = null;
	protected WorkitemCenter workitemCenter = null;

	@Override
	public int getType() {
		return 12;
	}

	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		super.init(instance, node, swimline);
		this.subNode = (Sub) node;
		this.swimline = swimline;
		String trigger = subNode.getPostCreateWorkItemTrigger();
		// A null or empty node-level trigger falls back to the instance-wide post-create work item
		// trigger.
		if(trigger == null || trigger.length() == 0) trigger =this.instance.getPostCreateWorkItemTrigger();
		this.nodeBillCenter = new NodeBillWFCenter(this, subNode.getMode() == Mode.Synchronous, subNode.getSubWorkFlowKey(),subNode.getNodeBillKey());
		this.workitemCenter = new WorkitemCenter(this, trigger);
	}

	@Override
	public synchronized void enter(MWorkflowExecContext context) {
		// ====当前节点赋值
		context.setCurExecNode(this);
		int functionId = context.getFuntionID();
		// =============当前执行的功能====================
		switch (functionId) {
		case 1: {
			this.execute(context);
			break;
		}
		case 2: {
			WorkItem workItem = context.getCurUpdateWorkItem();
			workitemCenter.stateCheck(workItem.getState(), workItem.getNewState());
			int newState = workItem.getNewState();
			if (newState == WorkItemState.ACCEPTED) {
				// 任务开启
				workitemCenter.acceptWorkItem(context, workItem.getID(), workItem.getUserID());
			} else if (newState == WorkItemState.NEW) {
				// 任务设为新任务
				workitemCenter.workItemSetNew(context, workItem.getID(), workItem.getUserID());
			} else if (newState == WorkItemState.FINISHED) {
				// 任务开启子流程
				if(!nodeData.isWorkitemCreated()){
					throw new BKError("流程尚未流转到指定节点，无法启动子流程");
				}
				// Only the first sub-bill ID is used; the check below keys on this node and bill,
				// so a second finish for the same bill throws instead of starting another
				// instance.
				int subBillID = (Integer) context.getSubBillIDs().get(0);
				boolean isHad = context.getActiveContainer().isSubInstanceCreate(context, nodeId,subBillID);
				if(isHad){
					throw new BKError("此单据对应的子流程已启动！");
				}else{
					nodeBillCenter.startNodeBillInstance(context,subBillID);
					DWorkItem taskInfo = instance.getDataCache().getWorkItem().getWorkItem(nodeData.getLastWorkItemID());
					taskInfo.setUserID(context.getOperatorID());
					// Synchronous mode does not complete here; completion waits for function 8.
					if(subNode.getMode() != Mode.Synchronous){
						completeSubFlow(context, context.getOperatorID());
					}
				}
			}
			break;
		}
		case 8: {
			// 同步子流程实例后，以随机参与者完成本节点
			this.nodeBillCenter.instanceSync(context);
			int userId = this.instance.getDataCache().getParticipator().randomParticipator(this.nodeData.getLastWorkItemID());
			completeSubFlow(context, userId);
			break;
		}
		default: {
			throw new BKError(key + " " + caption + "子流程进入失败!");
		}
		}
	}
	
	private void completeSubFlow(MWorkflowExecContext context, int userId){
		// 工作项置为完成
		workitemCenter.finishWorkItem(context, this.nodeData.getLastWorkItemID(), userId, 1, "");
		// 当前结点完成
		nodeData.setBinaryResult(1);
		// Clearing the flag makes a later finish request fail the created check until execute runs
		// again.
		nodeData.setWorkitemCreated(false);
		doLeave(context);
		setTaskLockState(context, false);
	}

	@Override
	protected void execute(MWorkflowExecContext context) {
		try {
			// A locked node refuses re-entry; the lock is set below and released in
			// completeSubFlow.
			if (nodeData.isTaskLock()) {
				throw new BKError(caption + "节点已锁定，进入失败！");
			}
			nodeData.setParentExecID(context.getParentExecID());
			setTaskLockState(context, true);

			this.createWorkItem(context);
			// 节点配置的子流程触发器
			if (subNode.getSubInstanceTrigger() != null && subNode.getSubInstanceTrigger().length() > 0) {
				MWorkflowFormula workflowMidExp = context.getWorkflowMidExp();
				workflowMidExp.evaluate(subNode.getSubInstanceTrigger(), "创建工作项触发器");
			}
		} catch (Throwable e) {
			// Any Throwable, checked or not, propagates unchanged through rethrow.
			throw rethrow(e);
		}
	}

	public void createWorkItem(MWorkflowExecContext context) throws Throwable {
		// The flag is set before participants are resolved, so it stays true even if resolution or
		// work item creation throws.
		nodeData.setWorkitemCreated(true);
		HashMap<Integer, Boolean> act_vec = calculationParticipator(context);
		this.workitemCenter.createWorkItemInstance(context, act_vec, false, -1, caption);
	}

	public HashMap calculationParticipator(MWorkflowExecContext context) {
		List participatorCollection = subNode.getParticipatorCollection();
		// Participants set on the node take precedence; a null or empty list falls back to the
		// swimline's, and stays as it is when there is no swimline.
		if ((participatorCollection == null || participatorCollection.isEmpty()) && swimline != null) {// 自身未有指定人员，则采用泳道起草人
			participatorCollection = swimline.getParticipatorCollection();
		}
		return ParticipatorDC.Decode4Node(context, participatorCollection);
	}

	// 原样抛出受检异常，无需包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler accepts a checked
		// exception here, and erasure lets the original object be thrown; the return type lets
		// callers write throw rethrow(e).
		throw (T) thrown;
	}
}
