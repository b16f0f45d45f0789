/*
 * Accessors for a judge condition's type and expression text, plus a text form.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;

public interface JudgeCondition {

	 JudgeConditionType getJudgeConditionType();

	 void setJudgeConditionType(
			JudgeConditionType judgeConditionType);

     String getJudgeCondition();

     void setJudgeCondition(String judgeCondition);
	
	 String judgeConditionToString();

}
