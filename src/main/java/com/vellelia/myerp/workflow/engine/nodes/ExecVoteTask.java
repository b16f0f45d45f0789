/*
 * Runs a voting step of a workflow instance: it opens one vote work item per resolved
 * participator, records each result as it is submitted, and decides pass or fail once enough votes
 * are in. enter is the single entry point and dispatches on the context's function ID to start the
 * vote, record a vote, handle assistance, timeouts, or reassignment. The shared nodeData holds the
 * vote counters, the task lock and the created flag; execute resets them, createWorkItem sets the
 * total and thresholds, and updateVote reads them to decide. When a decision is reached, doLeave
 * checks the outgoing transitions and hands over to the base class, and the lock is released
 * afterwards.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.VoteCondition;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowSettingHelper;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.row.DParticipator;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.ExecTransition;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.engine.timeout.TimeOutCore;
import com.vellelia.myerp.workflow.engine.util.AssistanceCenter;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.MWorkflowFormula;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.mid.service.WFInstanceException;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.model.virtualproperty.ResultInfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 对应VoteTask节点。
 */
public class ExecVoteTask extends abstractExecNode {
	/**
	 * Threshold rules built from the node definition in init; supplies the guard count, the
	 * optional participator count and the check on whether enough votes are in.
	 */
	private VoteCondition voteCondition;
	/**
	 * Node-level result texts keyed by binary result, filled by setResultInfoTable; stays null
	 * when the node defines none, so getResultInfo falls back to the global texts.
	 */
	private HashMap resultInfoMap;
	/**
	 * Lane whose participator list is used when the node itself lists no participators.
	 */
	private Swimline swimline = null;
	private VoteTask voteTask = null;
	/**
	 * Only created when the node defines timeouts; each use below checks for null first.
	 */
	private TimeOutCore timeOutCore = null;
	/**
	 * Only created when the node defines assistance entries; methods that depend on it check for
	 * null before use.
	 */
	private AssistanceCenter assistanceCenter = null;

	@Override
	public int getType() {
		// Type code written onto every work item this node creates, through setNodeType in
		// createVoteWorkItem.
		return 9;
	}

	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		// The base init must run first, because later steps read this.instance and this.nodeData
		// from it.
		super.init(instance, node, swimline);

		this.voteTask = (VoteTask) node;
		this.swimline = swimline;
		this.setVoteCondition(new VoteCondition(this.voteTask));
		this.setResultInfoTable(this.voteTask.getResultInfoTable());

		if (this.voteTask.getAssistanceCollection().size() > 0) {
			this.assistanceCenter = new AssistanceCenter(instance, this.voteTask.getAssistanceCollection());
		}

		if (this.voteTask.getTimeOutCollection().size() > 0) {
			this.timeOutCore = new TimeOutCore(this.voteTask);
		}
	}

	@Override
	public synchronized void enter(MWorkflowExecContext context) {
		DebugUtil
				.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "节点进入begin");
		int funtionID = context.getFuntionID();
		// Registers this node as the current one before dispatching, so code reached from any
		// branch can find it through the context.
		context.setCurExecNode(this);
		switch (funtionID) {
		case 1: {// 开始执行
			execute(context);
			break;
		}

		case 2: { // 更新投票结果
			updateVote(context);
			break;
		}
		case 9: { // 更新加签
			// Assistance items are attached to the node's last work item, so the parent ID is
			// placed in the context before delegating.
			context.setParentWorkitemID(this.nodeData.getLastWorkItemID());
			this.assistanceCenter.updateAssistance(context);
			break;
		}
		case 10: { // 更新投票超时
			// The vote is only counted when the timeout core reports that the timeout action
			// actually took place.
			boolean isTimeOut = timeOutCore.doTimeOutAction(this, context);
			if (isTimeOut) {
				updateVote(context);
			}
			break;
		}
		case 11: {// 转签
			transferWorkItem(false, context);
			break;
		}
		case 12: {// 转办
			transferWorkItem(true, context);
			break;
		}
		default:
			// Any function ID outside the handled set is rejected rather than ignored.
			throw new BKError(this.key + " " + this.caption + "进入失败!");
		}

		DebugUtil
				.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "节点离开end");
	}

	/**
	 * 设置加签节点的操作员
	 */
	public void setAssistanceOperators(MWorkflowExecContext context, String voteTaskKey, ArrayList operators) {
		// Goes through assistanceCenter without a null check, so it expects a node that has
		// assistance entries.
		this.assistanceCenter.getNodeByKey(voteTaskKey).setAppointOperators(context, operators);
	}

	/**
	 * change true finishes the current item and opens a fresh one for the target user; change
	 * false keeps the same item and only moves it to the target.
	 */
	private void transferWorkItem(boolean change, MWorkflowExecContext context) {
		try {
			int operatorID = context.getOperatorID();
			WorkItem workitem = context.getCurUpdateWorkItem();// 取得当前参与中的工作项
			// The target user travels in the updated work item's user ID, not in the operator ID.
			int diffID = workitem.getUserID();// 转交的目标用户
			int workItemID = context.getCurUpdateWorkItem().getID();
			DWorkItem curWorkItem = this.instance.getDataCache().getWorkItem().getWorkItem(workItemID);

			// 检查权限
			this.instance.getDataCache().getWorkItem().canTransfer(workItemID, operatorID, diffID);
			// 转办
			if (change == true) {
				// Finished with result 1, but nodeData.updateVote is not called, so the
				// handed-over item adds nothing to the vote counts; the new item's vote counts in
				// its place.
				this.finishWorkItem(context, workItemID, 1, context.getCurUpdateWorkItem().getUserInfo());
				this.fireFinishWorkItemTrigger(context);

				// 创建新的工作项
				DWorkItem newWorkItem = createVoteWorkItem(context, diffID, operatorID, this.getWorkItemDesc(context));

				String trigger = this.voteTask.getPostCreateWorkItemTrigger();
				if (trigger == null || trigger.length() == 0) {
					trigger = this.instance.getPostCreateWorkItemTrigger();
				}
				MWorkflowFormula exp = context.getWorkflowMidExp();
				// The trigger formula reads the new item and its participator from the context, so
				// both IDs are set before evaluation.
				context.setContextWorkItemID(newWorkItem.getWorkitemID());
				context.setContextParticipatorID(diffID);
				exp.evaluate(trigger, "创建工作项触发器");
			} else {
				// Reassignment is applied to both the participator rows and the cached work item,
				// and the accept time restarts from now.
				this.instance.getDataCache().getParticipator().transferVoteWorkitem(workItemID, operatorID, diffID);
				curWorkItem.setUserID(diffID);
				curWorkItem.setAcceptTime(context.SQLCurrentTimeStamp());
			}
		} catch (Throwable t) {
			// Checked exceptions from evaluation are rethrown unchanged, without wrapping.
			throw sneakyThrow(t);
		}
	}

	@Override
	protected final void execute(MWorkflowExecContext context) {
		DebugUtil.debug(
				"工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "路由进入 begin");

		// Assistance nodes skip the lock and the reset, so they neither block on nor clear the
		// counters of the vote they belong to.
		if (this.isAssistanceNode() == false) {
			// The lock stays set from the start of a vote until updateVote releases it after
			// leaving, so a second start in the meantime fails here.
			if (this.nodeData.isTaskLock()) {
				throw new BKError(this.caption + "节点已锁定，进入失败！");
			}

			this.nodeData.setParentExecID(context.getParentExecID());

			this.nodeData.setTaskLock(true);

			// 清空以前的数据
			this.nodeData.setVoteTotalCount(0);
			this.nodeData.setVotePassCount(0);
			this.nodeData.setVoteDenyCount(0);
			this.nodeData.setVoteDisClaimCount(0);
			this.nodeData.setVoteResult(false);
			this.nodeData.setVoteGuardCount(0);
			this.nodeData.setVoteParticipaterCount(0);
		}

		// 创建工作项
		this.createWorkItem(context);

		DebugUtil
				.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "路由进入end");
	}

	/**
	 * Resolves participators, opens one vote item each, fixes the vote thresholds, and then fires
	 * the creation trigger once per new item.
	 */
	public void createWorkItem(MWorkflowExecContext context) {
		try {
			DebugUtil.debug(
					"工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "创建工作项begin");

			this.nodeData.setWorkitemCreated(true);

			String description = getWorkItemDesc(context);

			// Keys are the participator user IDs; values are the source user IDs stored on each
			// participator row.
			HashMap idMap = this.calculationParticipator(context);
			Set partSet = idMap.keySet();
			// These two lists are filled in step, so index i in both refers to the same item in
			// the trigger loop below.
			ArrayList newWorkItemID = new ArrayList();
			ArrayList newParticID = new ArrayList();
			WorkItem curWorkItem = context.getCurUpdateWorkItem();
			for (Iterator it = partSet.iterator(); it.hasNext();) {
				int participatorID = (Integer) it.next();
				int srcUserID = ((Integer) idMap.get(participatorID)).intValue();
				DWorkItem newWorkItem = createVoteWorkItem(context, participatorID, srcUserID, description);
				newWorkItemID.add(newWorkItem.getWorkitemID());
				newParticID.add(participatorID);
				// 加签节点，或当前工作项不是投票工作项时，设置父工作项
				if (this.isAssistanceNode() || (curWorkItem != null && curWorkItem.isVote() == false)) {
					newWorkItem.setParentWorkitemID(context.getParentWorkitemID());
				}
			}

			// The total is the number of distinct participators; for example, 4 participators give
			// a total of 4.
			this.nodeData.setVoteTotalCount(partSet.size());
			if (!this.isAssistanceNode()) {
				int guardCount = this.voteCondition.getVoteGuardCount(partSet.size());
				// The guard count must be between 1 and the total; with 4 participators, a
				// computed guard of 0 or 5 is rejected. The items above are already in the cache
				// when this throws.
				if (guardCount <= 0 || guardCount > this.nodeData.getVoteTotalCount()) {
					throw new BKError("无效的投票通过条件");
				}
				this.nodeData.setVoteGuardCount(guardCount);
				if (this.voteCondition.isParticipaterSet()) {
					int count = this.voteCondition.getParticipaterCount(partSet.size());
					this.nodeData.setVoteParticipaterCount(count);
				}
			}

			// A node-level trigger takes precedence; the instance-level one is used when the node
			// leaves it null or empty.
			String trigger = this.voteTask.getPostCreateWorkItemTrigger();
			if (trigger == null || trigger.length() == 0) {
				trigger = this.instance.getPostCreateWorkItemTrigger();
			}

			// 激活创建工作项触发器
			MWorkflowFormula exp = context.getWorkflowMidExp();
			// Triggers run only after every item exists and the thresholds are stored, so a
			// trigger sees the complete vote.
			int size = newWorkItemID.size();
			for (int ii = 0; ii < size; ii++) {
				context.setContextWorkItemID((Integer) newWorkItemID.get(ii));
				context.setContextParticipatorID((Integer) newParticID.get(ii));
				exp.evaluate(trigger, "创建工作项触发器");
			}

			DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "创建工作项end");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 创建投票的工作项
	 */
	private DWorkItem createVoteWorkItem(MWorkflowExecContext context, int userID, int srcUserID, String desc) {
		// Work item IDs come from the workflow seed, so every item receives a new ID.
		int workitemID = WorkflowSeed.applyID(context.getMidBillContext(), 2);
		DWorkItem newWorkItem = new DWorkItem();
		newWorkItem.setWorkitemID(workitemID);
		newWorkItem.setCreateTime(context.SQLCurrentTimeStamp());
		// Vote items are created already accepted, so they are open for voting at once, without a
		// separate claim step.
		newWorkItem.setAcceptTime(context.SQLCurrentTimeStamp());
		newWorkItem.setWorkitemName(this.caption);
		newWorkItem.setWorkitemDesc(desc);
		newWorkItem.setInstanceID(this.instance.getInstanceID());
		newWorkItem.setNodeID(this.nodeId);
		newWorkItem.setUserID(userID);
		newWorkItem.setWorkitemState(WorkItemState.ACCEPTED);
		newWorkItem.setVote(true);
		newWorkItem.setNodeType(this.getType());
		// The result text is pre-filled with the text for result -2 until a real result replaces
		// it in finishWorkItem.
		newWorkItem.setResultInfo(getResultInfo(-2, context));
		newWorkItem.setCustomData(this.voteTask.getCustomData());
		newWorkItem.setMobileTask(this.voteTask.isMobileTask());

		newWorkItem.setVerID(this.instance.getVerID());

		this.instance.getDataCache().getWorkItem().addRow(newWorkItem);

		// Each item gets a participator row that links the voter to the item and keeps the source
		// user passed in.
		DParticipator p = new DParticipator();
		p.setUserID(userID);
		p.setWorkitemID(newWorkItem.getWorkitemID());
		p.setInstanceID(this.instance.getInstanceID());
		p.setSrcUserID(srcUserID);
		this.instance.getDataCache().getParticipator().addRow(p);

		if (this.timeOutCore != null) {
			// Each vote item gets its own timeout task when the node defines timeouts.
			this.timeOutCore.createTimeOutTask(this, workitemID, context);
		}

		return newWorkItem;
	}

	/**
	 * 求出要产生工作项的说明
	 * 
	 * @throws Throwable
	 */
	private String getWorkItemDesc(MWorkflowExecContext context) throws Throwable {
		String reval = voteTask.getDesc4WorkItem();
		// The node's description formula is evaluated in the current context; an empty result
		// falls back to the node caption.
		String desc = context.getWorkflowMidExp().evaluate(reval, "工作项名称描述").toString();
		if (desc.length() == 0) {
			desc = this.caption;
		}
		return desc;
	}

	private void fireFinishWorkItemTrigger(MWorkflowExecContext context) {
		try {
			WorkItem curWI = context.getCurUpdateWorkItem();
			String trigger = this.voteTask.getPostFinishWorkItemTrigger();
			if (trigger == null || trigger.length() == 0) {
				trigger = this.instance.getPostFinishWorkItemTrigger();
			}

			// Points the trigger context at the submitted item and its user before evaluating.
			context.setContextWorkItemID(curWI.getID());
			context.setContextParticipatorID(curWI.getUserID());
			context.getWorkflowMidExp().evaluate(trigger, "工作项完成触发器");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Three outcomes: a suspend request opens a child item and counts nothing; finishing such a
	 * child resumes the parent and counts nothing; anything else is counted and may end the vote.
	 */
	private synchronized void updateVote(MWorkflowExecContext context) {
		DebugUtil.debug(
				"工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecVoteTask updateVote begin");
		WorkItem workItem = context.getCurUpdateWorkItem();
		// 如果当前工作项挂起，则产生一个子工作项
		if (workItem.getNewState() == WorkItemState.SUSPEND) {
			int parentID = workItem.getID();
			WorkItem curWorkItem = context.getCurUpdateWorkItem();
			int currentWorkItemID = curWorkItem.getID();
			// The suspending user is recorded as the deliver user on the original item's extension
			// row.
			this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(currentWorkItemID).setDeliverUserID(curWorkItem.getSuspendUserID());

			HashMap map = new HashMap();
			map.put(curWorkItem.getSuspendUserID(), -1);
			DWorkItem newWI = createVoteWorkItem(context, curWorkItem.getSuspendUserID(), -1, getCaption());
			// The child item for the suspending user hangs under the suspended item; it is marked
			// as a suspend child so the next branch can recognise it when it is submitted.
			newWI.setParentWorkitemID(parentID);
			this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(newWI.getWorkitemID()).setSuspendWorkitem(true);
			DWorkItem parentWorkItem = this.instance.getDataCache().getWorkItem().getWorkItem(parentID);
			// The parent is parked in SUSPEND with result 1 and a suspended note instead of being
			// finished, so it is not counted.
			parentWorkItem.setWorkitemState(WorkItemState.SUSPEND);
			parentWorkItem.setBinaryresult(1);
			parentWorkItem.setResultInfo("暂时挂起");
			parentWorkItem.setUserInfo(curWorkItem.getUserInfo());
			this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(parentID).setIsDeliver(1);
			// Returns without touching the counters, so suspending never moves the vote forward.
			return;
		} else if (this.instance.getDataCache().getWorkitemExt().getWorkitemExt(workItem.getID()) != null
				&& this.instance.getDataCache().getWorkitemExt().getWorkitemExt(workItem.getID()).isSuspendWorkitem()
				&& this.instance.getDataCache().getWorkItem().getWorkItem(this.instance.getDataCache().getWorkItem().getWorkItem(workItem.getID()).getParentWorkitemID()) != null
				&& this.instance.getDataCache().getWorkItem().getWorkItem(this.instance.getDataCache().getWorkItem().getWorkItem(workItem.getID())
						.getParentWorkitemID()).getNodeID() == this.getID()) {
			// 如果当前工作项是挂起时产生的子工作项，则完成它
			this.finishWorkItem(context, workItem.getID(), workItem.getBinaryResult(), workItem.getUserInfo());
			// 将被挂起的父工作项恢复为运行状态
			this.instance.getDataCache().getWorkItem().getWorkItem(this.instance.getDataCache().getWorkItem().getWorkItem(workItem.getID()).getParentWorkitemID())
					.setWorkitemState(WorkItemState.ACCEPTED);
			// The lock is released after resuming even though the vote is still open.
			this.setTaskLockState(context, false);
			return;
		}

		// finishWorkItem rejects a missing, disabled or already finished item, so the same vote
		// cannot be counted twice.
		this.finishWorkItem(context, workItem.getID(), workItem.getBinaryResult(), workItem.getUserInfo());
		// Hands the item's binary result to the node data, whose pass, deny and disclaim counts
		// are read below.
		this.nodeData.updateVote(workItem.getBinaryResult());
		this.fireFinishWorkItemTrigger(context);

		// 使该工作项下未完成的加签处于无效状态
		ArrayList<DWorkItem> workItems = this.instance.getDataCache().getWorkItem()
				.getUnfinshedAssistanceWorkItemByParentWorkItemID(workItem.getID());
		// Assistance items still open under the voted item are disabled, because its vote is now
		// final.
		for(DWorkItem dWI : workItems) {
			dWI.setWorkitemState(WorkItemState.DISABLE);
		}

		// Votes cast on an assistance node are recorded but never decide or leave the node.
		if (this.isAssistanceNode() == false) {
			// 非传签工作项

			int guardPass = this.nodeData.getVotePassCount();
			int totalCount = this.nodeData.getVoteTotalCount();
			int guardCount = this.nodeData.getVoteGuardCount();
			int participator = this.nodeData.getVoteParticipaterCount();
			// Despite its name, this is the number of votes cast so far: pass plus deny plus
			// disclaim.
			int guardUnPass = this.nodeData.getVoteDenyCount() + this.nodeData.getVoteDisClaimCount() + guardPass;

			// The vote condition decides from the votes cast and the participator count whether
			// enough votes are in to judge; until it agrees, the node waits.
			boolean guardInternalPass = this.voteCondition.isParticipaterCount(guardUnPass, participator);

			if (guardInternalPass) {
				if (guardPass >= guardCount) {
					this.finishVote(true);
				} else if ((guardUnPass - guardPass) + guardCount <= totalCount) {
					return;
				} else {
					this.finishVote(false);
				}
			} else {
				return;
			}

			// Cleared before leaving so that a later execute starts with fresh work items.
			this.nodeData.setWorkitemCreated(false);

			// 离开
			doLeave(context);

			// Unlocking after doLeave means the next start of this node can only come once this
			// vote has fully left.
			setTaskLockState(context, false);

			DebugUtil.debug(
					"工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecVoteTask updateVote end");
		}
	}

	/**
	 * 设置去向节点的决策属性
	 * 
	 * @param context
	 *            工作流执行上下文
	 */
	@Override
	protected final void doLeave(MWorkflowExecContext context) {
		try {
			DebugUtil.debug(
					"工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecDecisionTask do Leave begin");

			Object condtionValue = null;

			// In ON_NODE mode one condition is evaluated on the node and its value is passed to
			// every transition; in other modes each transition judges on its own.
			boolean isOnNode = voteTask.getJudgeConditionType() == JudgeConditionType.ON_NODE;
			if (isOnNode) {
				String condtionValueStr = voteTask.getJudgeCondition();
				if (condtionValueStr == null || condtionValueStr.isEmpty() == true) {
					// A node without its own condition uses the default decision condition from
					// the bill's workflow settings.
					BillMetaWorkflowSetting workflowSetting = context.getBillMetaData().getWorkflowSetting();
					condtionValueStr = workflowSetting.getDefaultDecisionTaskJudge();
				}

				if (condtionValueStr == null || condtionValueStr.isEmpty() == true) {
					// When both are empty, the new designer rejects the node outright, while the
					// other mode only logs an error.
					if (DataConstant.isNewDesigner) {
						throw new BKError("节点 [" + this.getCaption() + "] 缺少判定条件！");
					} else {
						DebugUtil.error("节点 [" + this.getCaption() + "] 缺少判定条件！");
					}
				}
				condtionValue = context.getWorkflowMidExp().evaluate(condtionValueStr, "流程计算决策条件");
			}

			int truePathNum = 0;
			String resultList = "";
			if (isOnNode) {
				resultList += "分支节点计算结果" + condtionValue;
			}
			// Every transition is evaluated, not just until the first true one; truePathNum counts
			// how many routes are open, and resultList gathers each outcome for the error message.
			for (ExecTransition transition : (ArrayList<ExecTransition>) this.transitions) {
				Object decisionValue = transition.checkDecision(isOnNode, condtionValue, context);
				boolean result = transition.getConditionValue();
				resultList += "分支指向节点" + transition.targetNode.getCaption() + " 迁移上条件结算结果:" + decisionValue + " 结果:" + result + ";";
				if (result) {
					truePathNum++;
				}
			}

			// Throws only when transitions exist and none is open; a node with no transitions
			// passes straight to the base class.
			if (truePathNum == 0 && this.transitions.size() > 0) {
				throw new WFInstanceException(ExceptionType.NoRoute, this.instance, this.nodeId,
						"节点\"" + this.caption + "\"不存在可用分支" + resultList);
			}

			// 离开之前，清除未完成的加签工作项
			if (this.assistanceCenter != null) {
				// Open assistance items are cleared before leaving, so none stays active after the
				// node is done.
				this.assistanceCenter.clearUnFinishWorkitem4Leave(context);
			}

			super.doLeave(context);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Finishes one vote item: it checks the item exists and is still open, then stores the state,
	 * result, user info, result text and finish time.
	 */
	private void finishWorkItem(MWorkflowExecContext context, int workItemID, int actionResult, String curSubjectInfo) {
		DWorkItem workItem = this.instance.getDataCache().getWorkItem().getWorkItem(workItemID);

		if (workItem == null) {
			throw new BKError("指定的工作项不存在");
		} else {
			int state = workItem.getWorkitemState();
			if (state == WorkItemState.DISABLE) {
				throw new BKError("此工作项已失效");
			} else if (state == WorkItemState.FINISHED) {
				throw new BKError("此工作项已提交");
			}
		}

		// The result text is looked up from the result code, using node texts first and global
		// texts second.
		String resultInfo = getResultInfo(actionResult, context);
		workItem.setWorkitemState(WorkItemState.FINISHED);
		workItem.setBinaryresult(actionResult);
		workItem.setUserInfo(curSubjectInfo);
		workItem.setResultInfo(resultInfo);
		workItem.setFinishTime(context.SQLCurrentTimeStamp());

		if (this.timeOutCore != null) {
			// Timeout data is cleared each time an item finishes, when the node has timeouts.
			this.timeOutCore.clearTimeOutData(this, context);
		}
	}

	@Override
	protected final void recordExecutionData(MWorkflowExecContext context, boolean isCalc) {
		super.recordExecutionData(context, isCalc);

		// After the base record step, vote items of this node that are still accepted are
		// disabled, and every vote item of the node is stamped with the last execution ID.
		ArrayList<DWorkItem> voteItemList = this.instance.getDataCache().getWorkItem()
				.getVoteWorkitemsByNodeID(this.nodeId);
		for (DWorkItem item : voteItemList) {
			if (item.getWorkitemState() == WorkItemState.ACCEPTED) {
				item.setWorkitemState(WorkItemState.DISABLE);
			}

			item.setExeID(this.nodeData.getLastExecID());
		}
	}

	private void finishVote(boolean state) {
		// The stored result is what getVoteResult returns after the node has left.
		this.nodeData.setVoteResult(state);

		// 清除该节点所有投票工作项的超时数据
		HashSet<Integer> workitemIDSet = new HashSet();
		ArrayList<DWorkItem> workitems = this.instance.getDataCache().getWorkItem().getVoteWorkitemsByNodeID(nodeId);
		for (DWorkItem workitem : workitems) {
			workitemIDSet.add(workitem.getWorkitemID());
		}
		this.instance.getDataCache().getTimeoutEvent().clearData4VoteNode(workitemIDSet);
	}

	public boolean getVoteResult() {
		return this.nodeData.getVoteResult();
	}

	/**
	 * 设置投票条件
	 * 
	 * @param voteCondition
	 *            投票条件
	 */
	public void setVoteCondition(VoteCondition voteCondition) {
		this.voteCondition = voteCondition;
	}

	/**
	 * 设置结果提示信息table
	 * 
	 * @param resultInfoTable
	 *            结果提示信息table
	 */
	public void setResultInfoTable(String resultInfoTable) {
		// Null or empty input changes nothing, so the map stays null when the node defines no
		// texts.
		if (resultInfoTable == null || resultInfoTable.length() == 0) {
			return;
		}
		if (this.resultInfoMap == null) {
			this.resultInfoMap = new HashMap();
		}
		// Repeated calls merge into the same map; an entry with an existing key replaces the
		// earlier text.
		List items = WorkflowSettingHelper.parseResultInfoTable(resultInfoTable);

		for (Iterator it = items.iterator(); it.hasNext();) {
			ResultInfoItem item = (ResultInfoItem) it.next();
			this.resultInfoMap.put(item.getKey(), item.getInfo());
		}
	}

	/**
	 * 提示信息 优先取节点定义的提示信息，节点定义没有就取全局的
	 * 
	 * @param binaryResult
	 *            二进制结果
	 * @return 提示信息
	 */
	@Override
	public String getResultInfo(int binaryResult, MWorkflowExecContext context) {
		String info = null;
		if (this.resultInfoMap != null) {
			// Map keys are the binary results, so the int is boxed to an Integer for the lookup.
			info = (String) this.resultInfoMap.get(binaryResult);
		}

		if (info == null) {
			info = BPMConfigUtil.getGlobalResultInfo(binaryResult, context.getMidBillContext());
		}
		return info;
	}

	public HashMap calculationParticipator(MWorkflowExecContext context) {
		List participatorCollection = this.voteTask.getParticipatorCollection();
		// The lane list is used only when the node's list is null or empty and a lane exists;
		// otherwise the node's list, even if empty, is decoded.
		if ((participatorCollection == null || participatorCollection.isEmpty()) && swimline != null) {
			participatorCollection = this.swimline.getParticipatorCollection();
		}
		return ParticipatorDC.Decode4Node(context, participatorCollection);
	}

	public void createAssistanceNodeData(DBManager manager) {
		// Does nothing on a node without assistance entries.
		if (this.assistanceCenter != null) {
			this.assistanceCenter.createAssistanceNodeData(manager);
		}
	}

	public void reloadAssistanceNodeData(DBManager manager) {
		// Does nothing on a node without assistance entries.
		if (this.assistanceCenter != null) {
			this.assistanceCenter.reloadAssistanceNodeData(manager);
		}
	}

	// 将受检异常原样抛出，不必在方法上声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is erased, the cast is never checked, so any Throwable, checked ones included,
		// leaves unchanged; the RuntimeException return type only lets callers write throw
		// sneakyThrow(t) so the compiler sees the method end there.
		throw (T) thrown;
	}
}
