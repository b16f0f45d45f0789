/*
 * Fixed names for the workflow management table key, its database table and the result table.
 */
package com.vellelia.myerp.workflow.common;

/**
 * 工作流需要使用的一些常量定义
 */
public class WorkflowConstants {
	// 工作流管理表Key
	public static final String WORK_FLOW_MGT_KEY = "WorkFlowMgt";
	public static final String WORK_FLOW_MGT_TABLE_NAME = "WF_Reserve";

	// 结果表
	public final static String RESULT_INFO_TABLE = "ResultInfoTable";
}
