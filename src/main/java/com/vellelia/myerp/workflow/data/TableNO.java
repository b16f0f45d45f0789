/*
 * Assigns a distinct number to each workflow table, ascending from 1 to 20. If tables report these
 * numbers as their table number, InstanceDataCache commits them in this order and rolls them back
 * in the reverse order.
 */
package com.vellelia.myerp.workflow.data;

//管理表的顺序  （增删改查）
public class TableNO {
	public static final int TABLE_INSTANCE = 1; // 实例表
	public static final int TABLE_INSTANCEDOC = 2; // 实例单据表
	public static final int TABLE_NODE = 3; // 节点属性表
	public static final int TABLE_NODEEXECUTION = 4; // 节点执行历史表
	public static final int TABLE_LATESTTRANSITION = 5; // 节点最新迁移表
	public static final int TABLE_TRANSITION = 6; // 迁移表
	public static final int TABLE_ATTRIBUTE = 7; // 实例变量值表
	public static final int TABLE_NODEEXECTREE = 8; // 实例执行树表
	public static final int TABLE_INSTANCELOG = 9; // 实例日志表
	public static final int TABLE_NODECANDIDATEUSER = 10; // 节点候选人表
	public static final int TABLE_WORKITEM = 11; // 工作项表
	public static final int TABLE_WORKITEMEXT = 12; // 工作项附表
	public static final int TABLE_PARTICIPATOR = 13; // 工作项授权处理人表
	public static final int TABLE_DYNAMICWORKFLOW = 14; // 动态流程表
	public static final int TABLE_TIMEOUT = 15; // 超时事件表
	/**
	 * 16 is unassigned. The numbers need to be distinct and ordered, but not contiguous.
	 */
	public static final int TABLE_EVENT = 17; // 事件表
	public static final int TABLE_INSTANCESYNC = 18; // 流程同步表
	public static final int TABLE_CHILDINSTANCESYNC = 19; // 子流程同步表
	public static final int TABLE_AUTO_SYBMIT = 20; // 节点自动提交表
}
