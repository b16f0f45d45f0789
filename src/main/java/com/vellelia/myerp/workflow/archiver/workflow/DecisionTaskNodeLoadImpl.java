/*
 * Copies a decision task's model fields onto its designer node as named property values, after the
 * superclass has loaded the shared task data. The judge condition type and text are bundled into
 * one TJudgeCondition object. The other fields are stored one by one under fixed keys, and
 * DecisionTaskNodeSaveImpl reads those same keys back.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFDecisionTaskNode;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;

public class DecisionTaskNodeLoadImpl extends TaskNodeLoadImpl {
	private DecisionTask decisionTask = null;
	private WFDecisionTaskNode wfDecisionTaskNode = null;

	public DecisionTaskNodeLoadImpl(DecisionTask _decisionTask, WFDecisionTaskNode _wfDecisionTaskNode) {
		super(_decisionTask, _wfDecisionTaskNode);
		this.decisionTask = _decisionTask;
		this.wfDecisionTaskNode = _wfDecisionTaskNode;
	}

	@Override
	public void load() {
		// Runs first so the shared task properties are in place before the decision-specific keys
		// are added.
		super.load();

		TJudgeCondition judgeProperty = new TJudgeCondition();
		judgeProperty.setJudgeConditionType(decisionTask.getJudgeConditionType());
		judgeProperty.setJudgeCondition(decisionTask.getJudgeCondition());
		wfDecisionTaskNode.setPropertyValue("judge", judgeProperty);

		wfDecisionTaskNode.setPropertyValue("isForkModel", decisionTask.getIsForkModel());
		wfDecisionTaskNode.setPropertyValue("AuditDenyRouteNode", decisionTask.getAuditDenyRouteNode());
		wfDecisionTaskNode.setPropertyValue("auditdenystate", decisionTask.getState());
		wfDecisionTaskNode.setPropertyValue("auditdenystateoptTrigger", decisionTask.isOptTrigger());
		wfDecisionTaskNode.setPropertyValue("auditdenystateoptKey", decisionTask.getOptKey());
	}

}
