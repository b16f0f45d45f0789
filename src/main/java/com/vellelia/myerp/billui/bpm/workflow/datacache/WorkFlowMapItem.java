/*
 * Plain holder for one row of the bill-to-workflow mapping: MetaKey, workflow key, start caption
 * and workflow name, each null until set.
 */
package com.vellelia.myerp.billui.bpm.workflow.datacache;

/**
 * MetaKey_Root和流程的影射表条目
 *
 */
public class WorkFlowMapItem {

	private String metaKey = null; // MetaKey_Root
	private String workflowKey = null; // 流程关键字，如果workflowKey为空，说明影射表里没有
	private String startCaption = null; // 流程启动操作提示的名称
	private String workflowName = null; // 流程定义名称

	public String getMetaKey() {
		return this.metaKey;
	}

	/**
	 * The cache uses this value as its map key, so changing it after insertion leaves the entry
	 * under its old key.
	 */
	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public String getWorkflowKey() {
		return this.workflowKey;
	}

	public void setWorkflowKey(String workflowKey) {
		this.workflowKey = workflowKey;
	}

	public String getStartCaption() {
		return this.startCaption;
	}

	public void setStartCaption(String startCaption) {
		this.startCaption = startCaption;
	}

	public String getWorkflowName() {
		return this.workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}
}
