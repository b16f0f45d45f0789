/*
 * Pairs a judge condition type, which defaults to ON_NODE, with a condition string that defaults
 * to empty.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;

public class TJudgeCondition {
	private JudgeConditionType judgeConditionType = JudgeConditionType.ON_NODE;
	private String judgeCondition = "";

	public TJudgeCondition() {
	}

	public JudgeConditionType getJudgeConditionType() {
		return judgeConditionType;
	}

	public void setJudgeConditionType(JudgeConditionType judgeConditionType) {
		this.judgeConditionType = judgeConditionType;
	}

	public String getJudgeCondition() {
		return judgeCondition;
	}

	public void setJudgeCondition(String judgeCondition) {
		this.judgeCondition = judgeCondition;
	}

	/**
	 * Copies both fields; the type is an enum constant and the condition is a string, so the clone
	 * can change without touching this one.
	 */
	public TJudgeCondition getDeepClone() {
		TJudgeCondition clone = new TJudgeCondition();
		clone.setJudgeCondition(this.judgeCondition);
		clone.setJudgeConditionType(this.judgeConditionType);
		return clone;
	}
	
	@Override
	public String toString() {
		// Prints the type's string form, a colon, then the condition, so an empty condition leaves
		// the text ending in the colon.
		return this.judgeConditionType + ":" + this.judgeCondition;
	}
}
