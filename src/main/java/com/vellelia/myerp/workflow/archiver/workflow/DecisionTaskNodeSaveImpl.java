/*
 * Reverses the decision task load. After the superclass saves the shared task data, it reads the
 * designer node's property values under the same keys and writes them back onto the DecisionTask
 * model. Booleans and strings pass through VariantConvertor, so a stored value need not already
 * have the exact Java type.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFDecisionTaskNode;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;

public class DecisionTaskNodeSaveImpl extends TaskNodeSaveImpl {
	private DecisionTask decisionTask = null;
	private WFDecisionTaskNode wfDecisionTaskNode = null;

	public DecisionTaskNodeSaveImpl(DecisionTask _decisionTask, WFDecisionTaskNode _wfDecisionTaskNode) {
		super(_decisionTask, _wfDecisionTaskNode);
		this.decisionTask = _decisionTask;
		this.wfDecisionTaskNode = _wfDecisionTaskNode;
	}

	@Override
	public void save() {
		super.save();

		TJudgeCondition judgeProperty = (TJudgeCondition) wfDecisionTaskNode.getPropertyValue("judge");
		// A missing judge property leaves the model's existing condition type and text as they
		// were, rather than clearing them.
		if (judgeProperty != null) {
			decisionTask.setJudgeConditionType(judgeProperty.getJudgeConditionType());
			decisionTask.setJudgeCondition(judgeProperty.getJudgeCondition());
		}

		// The key spellings, including the mixed-case "AuditDenyRouteNode", must match those used
		// on load or the values will not round-trip.
		decisionTask.setIsForkModel(VariantConvertor.toBool(wfDecisionTaskNode.getPropertyValue("isForkModel")));
		decisionTask.setAuditDenyRouteNode(VariantConvertor.toString(wfDecisionTaskNode.getPropertyValue("AuditDenyRouteNode")));
		decisionTask.setState(VariantConvertor.toString(wfDecisionTaskNode.getPropertyValue("auditdenystate")));
		decisionTask.setOptTrigger(VariantConvertor.toBool(wfDecisionTaskNode.getPropertyValue("auditdenystateoptTrigger")));
		decisionTask.setOptKey(VariantConvertor.toString(wfDecisionTaskNode.getPropertyValue("auditdenystateoptKey")));
	}

}
