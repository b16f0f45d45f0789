/*
 * String keys for workflow, node and transition properties. The workflow and node constants share
 * the same "key" and "caption" strings, so the string alone cannot tell which level a key came
 * from.
 */
package com.vellelia.myerp.billui.function;

public class WorkflowPropertyContants {
	public static final String Workflow_key="key";
	public static final String Workflow_caption="caption";
	public static final String Workflow_id="id";
	public static final String Workflow_version="version";
	
	public static final String Workflow_Node_Key="key";
	public static final String Workflow_Node_Caption="caption";
	
	public static final String Workflow_Transition_Description="description";
	public static final String Workflow_Transition_FromNode_Key="fromnodekey";
	public static final String Workflow_Transition_ToNode_Key="tonodekey";
}
