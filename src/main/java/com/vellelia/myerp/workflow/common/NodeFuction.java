package com.vellelia.myerp.workflow.common;

/**
 * 节点功能类型
 */
@SuppressWarnings("unused")
public class NodeFuction {
	/*
	 * 判断节点转入类型
	 */
	public final static int TRANSITION = 1; 

	
	/*
	 * 将用户点选的结果， 更新到节点的工作条表格中(丛表)
	 */
	public final static int UPDATE_WORKITEM = 2;
	
	/*
	 * 将用户点选的结果， 更新到节点的工作条表格中(单据头寸)
	 */
	public final static int UPDATE_WORKITEM_4MGt = 3;
	
	/*
	 * 依赖同步 -将本流程内的依赖进程的工作事项更新工作事项状态为待处理
	 */
	public final static int SYNC_EMBBED_INSTANCE = 4;
	
	/*
	 * 打开子流程与更新子流程状态
	 */
	public final static int START_SUB_INSTANCE = 5;
	
	/*
	 * 召回至的流程关闭的流程
	 */
	public final static int RECALL_ENTER = 7;
		
	/*
	 * 依赖同步 -同步子流程的的工作事项更新工作事项状态为待处理
	 */
	public final static int SYNC_SUB_INSTANCE = 8;
	
	/*
	 * 更新协办人
	 */
	public final static int UPDATE_ASSISTANCE = 9;
	
	/*
	 * 更新超时
	 */
	public final static int UPDATE_TIMEOUT = 10;
	
	/*
	 * 转办
	 */
	public final static int TRANSFER_WORKITEM = 11;
	
	
	/*
	 * 转办
	 */
	public final static int TRANSFER_WORKITEM_NEW = 12;
	
	/*
	 * 分支节点处理
	 */
	public final static int INSTANCE_SPLIT = 13;
	
	/*
	 * 分支结束同步
	 */
	public final static int SYNC_SPLIT_INSTANCE = 14;
	
	/*
	 * 分支开始依赖
	 */
	public final static int START_SPLIT_INSTANCE = 15;
	
	/*
	 * 触发工作事项状态变为待处理
	 */
	public final static int TRIGGER_WORKITEM_ACTIVE = 16;
	
	/*
	 * 触发事件 
	 */
	public final static int TRIGGER_EVENT = 17;
	
	
	/**
	 * MIDDATAMAP 用于处理全功能与签核功能的数据交互
	 */
	public final static int MIDDATAMAP = 18;
	
	/*
	 * 工作流实例开始
	 */
	public final static int INSTANCE_START = 19;
	
	/*
	 * 工作流实例结束的时候重新重算签核信息的工作项
	 */
	public final static int RECHECK_MAP_WORKITEM = 20;
	
	
	

}
