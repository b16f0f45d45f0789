/*
 * Represents one edge between two run-time nodes. During a decision pass, checkDecision sets
 * conditionPassed. transition acts only on an edge that passed: it checks the precondition, writes
 * the mapped bill status, saves the workflow state and enters the target node.
 * recordTransitionData adds a DTransition row to the instance cache, again only for a passed edge.
 * conditionPassed starts true, so an edge that is never checked is treated as passed.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.row.DTransition;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.document.mid.WFBillDocument;
import com.vellelia.myerp.workflow.engine.nodes.ExecStateUtil;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.Transition;

import lombok.SneakyThrows;

public class ExecTransition {

	public abstractExecNode targetNode = null;
	protected abstractExecNode sourceNode = null;

	// meta
	private Boolean conditionPassed = true;
	// metaobj
	private com.vellelia.myerp.workflow.model.attribute.Transition transitionData = null;

	public ExecTransition(abstractExecNode src, abstractExecNode trg,
			com.vellelia.myerp.workflow.model.attribute.Transition data) {

		this.sourceNode = src;
		this.targetNode = trg;
		this.transitionData = data;

	}

	@SneakyThrows
	public void transition(MWorkflowExecContext context) {
		// **************************************************
		// *** 当前节点执行完毕，enter下一个节点
		// **************************************************

		if (this.conditionPassed == false) return;

		// 前置条件判断
		String preCondition = this.transitionData.getPreCondition();

		// The precondition is an expression whose result is an error message: null or an empty
		// string lets the move proceed, and any other text is thrown as a BKError before any state
		// changes.
		if (preCondition != null && !preCondition.isEmpty()) {
			Object result = context.getWorkflowMidExp().evaluate(preCondition, "检查连接的前置条件" + preCondition);
			String error = null;
			if (result != null) error = result.toString();

			if (error != null && !error.isEmpty()) throw new BKError(error);
		}

		String key = this.transitionData.getState();
		BillMetaData md = context.getBillMetaData();

		// 根据迁移条件，保存户状态
		BillMetaStatus status = md.getStatusCollection().Item(key);
		// The edge's state key selects a bill status; when the key names no status, the bill state
		// is left unchanged.
		if (status != null) {
			int state = status.Value;
			DocumentMid doc = context.getInstanceBillDoc();
			doc.setState(context.getMidBillContext(), state);
		}

		// State is saved only when the instance document is a WFBillDocument, and only after the
		// status update above.
		if (context.getInstanceBillDoc() instanceof WFBillDocument) {
			ExecStateUtil.saveState(context, this.transitionData.isOptTrigger(), this.transitionData.getOptKey());
		}

		DebugUtil.debug("工作流日志输出(操作员" + context.getOperatorID() + "）：流程流转起始节点:"
				+ this.sourceNode.getCaption() + "(ID:" + this.sourceNode.getID() + ")");

		DebugUtil.debug("工作流日志输出(操作员" + context.getOperatorID() + "）：流程流转目标节点:"
				+ this.targetNode.getCaption() + "(ID:" + this.targetNode.getID() + ")");

		context.setFuntionID(1);

		// 流转  流转
		this.targetNode.enter(context);
	}

	public void recordTransitionData(MWorkflowExecContext context, InstanceDataCache cache) {

		if (!this.conditionPassed) return;

		DTransition dr = new DTransition();
		dr.setInstanceID(context.getWorkflowInstance().getInstanceID());
		dr.setSrcNodeID(this.sourceNode.getID());
		dr.setTrgNodeID(this.targetNode.getID());

		// The exec ID comes from the node currently executing in the context, not from sourceNode.
		dr.setExecID(context.getCurExecNode().getNodeData().getLastExecID());

		cache.getTransition().addRow(dr);
	}

	public Object checkDecision(boolean isDecisionNode, Object execValue, MWorkflowExecContext context) throws Throwable {
		// For a decision node, the edge's condition text is converted to the type of the node's
		// result and compared for equality. For example, an Integer execValue of 3 with condition
		// "3" parses to 3, compares as 0 and passes. A Boolean result accepts only "true" or
		// "false", and any other type evaluates the text as an expression.
		if (isDecisionNode) {
			// 判断框类型              
			Object condition = null;
			String cond = this.transitionData.getCondition();
			// 确定条件的数据类型，作类型转换
			if (execValue instanceof Boolean) {
				if (cond.equalsIgnoreCase("true")) condition = true;
				else if (cond.equalsIgnoreCase("false")) condition = false;
				else throw new BKError("节点上的判断条件结果与连接上的条件类型不一致");
			} else if (execValue instanceof Integer) {
				condition = Integer.parseInt(cond);
			} else if (execValue instanceof Double) {
				condition = Double.parseDouble(cond);
			} else {
				condition = context.getWorkflowMidExp().evaluate(cond, "计算迁移条件");
			}

			// 检查条件 
			try {
				int compareResult = CommonUtils.compare(execValue, condition);
				this.conditionPassed = compareResult == 0;
			} catch (Throwable e) {
				// A failed comparison is rethrown under the new designer; otherwise the trace is
				// printed and the edge is treated as passed.
				if (DataConstant.isNewDesigner) {
					throw e;
				}
				e.printStackTrace();
				this.conditionPassed = true;
			}

			return condition;
		} else {
			// 计算迁移条件
			this.conditionPassed = context.getWorkflowMidExp().evaluateBoolean(this.transitionData.getCondition(),
					"计算迁移条件");
			// For other nodes the condition is a boolean expression, and the raw condition text is
			// returned rather than its result.
			return this.transitionData.getCondition();
		}

	}

	public Boolean getConditionValue() {
		return this.conditionPassed;
	}

	public String getPreCondition() {
		return this.transitionData.getPreCondition();
	}

}
