/*
 * Pairs a judge condition type, starting as ON_NODE, with a condition string that starts empty.
 * getDeepClone copies both values, and toString joins them with a colon.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;

public class TJudgeCondition {
	public TJudgeCondition() {
	}

	/**
	 * 判定条件类型
	 */
	private JudgeConditionType judgeConditionType = JudgeConditionType.ON_NODE;

	public JudgeConditionType getJudgeConditionType() {
		return this.judgeConditionType;
	}

	public void setJudgeConditionType(JudgeConditionType value) {
		this.judgeConditionType = value;
	}

	/**
	 * 判定条件
	 */
	private String judgeCondition = "";

	public String getJudgeCondition() {
		return this.judgeCondition;
	}

	public void setJudgeCondition(String value) {
		this.judgeCondition = value;
	}

	/**
	 * The type is an enum constant and the condition an immutable String, so sharing both
	 * references still gives a copy that later setter calls on either object cannot affect.
	 */
	public TJudgeCondition getDeepClone() {
		TJudgeCondition t = new TJudgeCondition();
		t.setJudgeCondition(this.judgeCondition);
		t.setJudgeConditionType(this.judgeConditionType);
		return t;
	}

	public String toString() {
		return this.judgeConditionType + ":" + this.judgeCondition;
	}
}
