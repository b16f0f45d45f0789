/*
 * Saves a decision node back into its Decision model after the base saving, unpacking the
 * TJudgeCondition stored under judge and converting isForkModel with VariantConvertor.toBool.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFDecisionNode;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;

/**
 * 判定环节
 */
public class DecisionNodeSaveImpl extends BaseNodeSaveImpl {

	private Decision	model	= null;

	private WFDecisionNode	element	= null;

	public DecisionNodeSaveImpl(Decision model, WFDecisionNode element) {
		super(model, element);
		this.model = model;
		this.element = element;
	}

	@Override
	public void save() {
		super.save();
		TJudgeCondition judge;
		// When there is no judge entry, the model's judge condition type and condition are left as
		// they were.
		if ((judge = (TJudgeCondition) this.element.getPropertyValue("judge")) != null) {
			this.model.setJudgeConditionType(judge.getJudgeConditionType());
			this.model.setJudgeCondition(judge.getJudgeCondition());
		}
		this.model.setIsForkModel(VariantConvertor.toBool(this.element.getPropertyValue("isForkModel")));
	}
}
