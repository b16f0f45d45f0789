/*
 * Vote condition modes; VoteCondition computes thresholds only for NUMBER and PROPORTION.
 */
package com.vellelia.myerp.workflow.common;

public class VoteConditionType {
	public final static int NUMBER = 0;
	public final static int PROPORTION = 1;
	public final static int FORMULA = 2;
}
