/*
 * Plain holder for a workflow's header values: its key, caption, numeric ID and the key of its
 * entry node, each read and written through its own getter and setter with no logic linking them.
 */
package com.vellelia.myerp.workflow.property.object;

/**
 * 工作流头部信息
 *
 */
public class THeadInfo {
	public THeadInfo() {
	}

	/**
	 * 工作流标识
	 */
	private String workflowKey = "";

	public void setWorkflowKey(String value) {
		this.workflowKey = value;
	}

	public String getWorkflowKey() {
		return this.workflowKey;
	}

	private String workflowCaption = "";

	public void setWorkflowCaption(String value) {
		this.workflowCaption = value;
	}

	public String getWorkflowCaption() {
		return this.workflowCaption;
	}

	/**
	 * 工作流ID
	 */
	private int workflowID = -1;

	/**
	 * The ID stays -1 until this is called, and the string fields start empty rather than null.
	 */
	public void setWorkflowID(int value) {
		this.workflowID = value;
	}

	public int getWorkflowID() {
		return this.workflowID;
	}

	/**
	 * 入口节点的标识
	 */
	private String workflowEntryNodeKey = "";

	public void setWorkflowEntryNodeKey(String value) {
		this.workflowEntryNodeKey = value;
	}

	public String getWorkflowEntryNodeKey() {
		return this.workflowEntryNodeKey;
	}

}
