/*
 * Loads a decision node: after the base loading, the model's judge condition type and condition
 * are wrapped in one TJudgeCondition stored under judge, and the fork-model flag is stored as
 * isForkModel.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFDecisionNode;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;

/**
 * 判定环节
 */
public class DecisionNodeLoadImpl extends BaseNodeLoadImpl {

	private Decision	model	= null;

	private WFDecisionNode	element	= null;

	public DecisionNodeLoadImpl(Decision model, WFDecisionNode element) {
		super(model, element);
		this.model = model;
		this.element = element;
	}

	@Override
	public void load() {
		super.load();
		// A new object is made on each load, so the element never holds a model object here.
		TJudgeCondition judge = new TJudgeCondition();
		judge.setJudgeConditionType(this.model.getJudgeConditionType());
		judge.setJudgeCondition(this.model.getJudgeCondition());
		this.element.setPropertyValue("judge", judge);
		this.element.setPropertyValue("isForkModel", this.model.getIsForkModel());
	}
}
