/*
 * Mutable record tying a workflow to a bill and its start button. The ID starts at -1 and the
 * strings start at null.
 */
package com.vellelia.myerp.workflow.common;

public class WorkflowBillEntry {
	public int workflowID = -1;//工作流id
	public String workflowKey = null;//工作流key
	public String metaKey = null;//工作流关联业务单据
	public String startCaption = null;//新建按钮标题
	public String startAction = null;//新建按钮要执行的action
	public String startCondition = null;//新建条件
}
