/*
 * Runs a decision or audit task node. On entry, a task that is already locked with a work item
 * only has the usefulness of that work item refreshed. Otherwise the node records its parent
 * execution and binds its bill. An automatic task then runs its action and leaves at once, while a
 * manual task registers participants, locks itself and creates a work item. On leaving, a judge
 * value is computed and every outgoing transition is checked. Exactly one usable branch is
 * required, or at least one when the node is in fork model.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.row.DNodeExecution;
import com.vellelia.myerp.workflow.engine.ExecTransition;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WFInstanceException;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;

import lombok.SneakyThrows;

import java.util.ArrayList;

public class ExecDecisionTask extends ExecTask {

	private DecisionTask decisionTask = null; //节点定义
	/**
	 * Set in init from the node type; doLeave uses it to pick the default audit judge instead of
	 * the default decision-task judge.
	 */
	private boolean audit = false;
	
	@Override
	public int getType() {
		return 3;
	}
	
	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		super.init(instance, node, swimline);
		// The node passed in must be a DecisionTask, otherwise this cast fails.
		decisionTask = (DecisionTask)node;
		this.audit = (node.getNodeType() == NodeType.Audit);  //判断是否为审批节点
	}
	
	/**
	 * 判断当前节点是否已创建工作项，若已创建，则只更新工作项是否可用，不新建
	 */
	@Override
	@SneakyThrows
	protected final void execute(MWorkflowExecContext context) {
		// A task that is still locked from an earlier entry without a work item cannot be entered
		// again; this check runs before anything on the node is changed.
		if (this.nodeData.isTaskLock() && !this.nodeData.isWorkitemCreated()) {
			throw new BKError(this.caption + "节点已锁定，进入失败！");

		}
		// The route lock is checked with the same failure message, before the parent execution ID
		// or any lock is written.
		this.checkRouteLockState(context, false, this.caption + "节点已锁定，进入失败！");
		
		// This is a re-entry of a locked node that already has a work item. The active condition
		// is evaluated again and applied to the last work item only, so no second work item is
		// created and nothing else on the node changes.
		if (this.nodeData.isTaskLock() && this.nodeData.isWorkitemCreated()) {
			boolean isUseful = context.getWorkflowMidExp().evaluateBoolean(this.decisionTask.getActiveCondition(), "工作项是否可用"); 
			instance.getDataCache().getWorkItem().setWorkitemUseful(isUseful, this.nodeData.getLastWorkItemID());
			return;
		}
		
		//记录上级执行项
		this.nodeData.setParentExecID(context.getParentExecID());
		
		// Only fork-model nodes lock the route, and only they may later leave with more than one
		// usable branch.
		if (this.decisionTask.getIsForkModel()) {
			this.setRouteLockState(context, true);
		}
		
		this.bindNodeBill(context);
		
		// An automatic task evaluates its action and leaves immediately, so it never takes the
		// task lock and never creates a work item.
		if (this.decisionTask.getAutoTask()) {
			context.getWorkflowMidExp().evaluate(this.decisionTask.getAction(), "执行自动任务");
			this.doLeave(context);//自动完成
			
		} else {
			// In the manual path, participants are handled first, then the task is locked, then
			// the work item is created.
			instance.getDataCache().getAutoSubmit().doUserParticipate(context);
			this.setTaskLockState(context, true);
			this.createWorkItem(context);
		}
		
	}

	/**
	 * 重载doLeave，离开前检查可用分支
	 */
	@Override
	@SneakyThrows
	protected final void doLeave(MWorkflowExecContext context) {
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecDecisionTask do Leave begin");
		
		//计算判定条件结果
		Object judgeValue = null;
		//判定条件是否在节点上
		boolean checkJudgeResult = false;
		
		/*
		 * 如果判定条件不在节点上，则跳过计算判定条件结果
		 */
		if(checkJudgeResult = (this.decisionTask.getJudgeConditionType() == JudgeConditionType.ON_NODE)) {
			String judgeCondition = this.decisionTask.getJudgeCondition();
			// If the node has no judge condition of its own, the default comes from the bill's
			// workflow setting, which is the audit default for audit nodes and the decision-task
			// default for all others.
			if (judgeCondition == null || judgeCondition.isEmpty()) { //也就是说判定在节点上，但没设置判定条件
				BillMetaWorkflowSetting workflowSetting = context.getBillMetaData().getWorkflowSetting();
				if (this.audit) // 审批节点
					judgeCondition = workflowSetting.getDefaultAuditJudge();
				else
					judgeCondition = workflowSetting.getDefaultDecisionTaskJudge();
			}
			
			if (judgeCondition == null || judgeCondition.isEmpty()) {
				String errMsg = "节点 [" + this.getCaption() + "] 缺少判定条件！建议在节点的判定条件中设置CheckJudgeResult(),或改BillMeta.xml文件,在节点BillMetaWorkflowSetting中增加全局属性DefaultDecisionTaskJudge=\"CheckJudgeResult()\".";
				// A missing judge throws only under the new-designer flag; otherwise it is logged
				// and evaluation still runs.
				if(DataConstant.isNewDesigner) {
					throw new BKError(errMsg);
				} else {
					DebugUtil.error(errMsg);
				}
			}
			//获得判定结果
			judgeValue = context.getWorkflowMidExp().evaluate(judgeCondition, "流程计算决策条件");
		}
		
		//所有的分支连线判定
		int branchCount = 0; //可用分支数
		// Collects diagnostic text for every branch, and it is used only in the no-route exception
		// message.
		String transName = "";
		
		if (checkJudgeResult) {
			transName += "分支节点计算结果" + judgeValue;
		}
				
		for (ExecTransition branch : (ArrayList<ExecTransition>) transitions) {
			//判定分支是否符合走向
			Object checkResult = branch.checkDecision(checkJudgeResult, judgeValue, context);
			//转移上条件计算结果
			boolean checkBool = branch.getConditionValue();
			
			transName += "分支指向节点" +  branch.targetNode.getCaption()+ " 转移上条件结算结果:" + checkResult+" 结果:" + checkBool + ";";
			
			// Only the transition's boolean condition value counts toward usable branches;
			// checkResult only goes into the diagnostic text.
			if (checkBool)
				branchCount++;
		}

		// For example, zero usable branches raises NoRoute. Two usable branches on a non-fork node
		// raise an error. One branch, or two or more on a fork node, proceed to the base leave.
		if (branchCount == 0) {
			throw new WFInstanceException(ExceptionType.NoRoute, this.instance, this.nodeId, "节点\"" + this.caption +"\"不存在可用分支" + transName);
		} else if (this.decisionTask.getIsForkModel() == false && branchCount > 1) {
			throw new BKError("节点\"" + this.caption +"\"多条分支可用，但节点未设置为分支模式");
		} else {
			super.doLeave(context);
		}
		
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecDecisionTask do Leave end");
	}

	/**
	 * 工作流记录数据
	 */
	@Override
	protected final void fillExecutionData(
			MWorkflowExecContext context, DNodeExecution dExecData) {
		super.fillExecutionData(context, dExecData);
		// The binary result stored on the node data is added after the base class has filled the
		// record.
		dExecData.setBinaryResult(this.nodeData.getBinaryResult());
	}
}
