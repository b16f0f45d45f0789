/*
 * Integer codes for the kinds of workflow node, numbered 0 through 14 with each value distinct.
 * They are plain ints, so nothing stops a caller from passing a number outside this range.
 */
package com.vellelia.myerp.workflow.common;

public class WorkFlowNodeType {

	public static final int BEGIN = 0;
	public static final int TASK = 1;
	public static final int DECISION = 2;
	public static final int DECISION_TASK = 3;
	public static final int FORK = 4;
	public static final int JOIN = 5;
	public static final int STATE = 6;
	public static final int BRANCH_END = 7;
	public static final int END = 8;
	public static final int VOTE_TASK = 9;
	public static final int AUDIT = 10;
	
	public static final int EMBBED = 11;//内嵌
	public static final int SUB = 12;//子流程
	public static final int DATA_MAP = 13;//数据映射
	public static final int EVENT = 14;//事件节点

}
