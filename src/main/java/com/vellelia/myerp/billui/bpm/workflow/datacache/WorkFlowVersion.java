/*
 * One workflow version; -1 marks unset fields, e.g. caption "Leave" with version 3 prints
 * "Leave(版本3)".
 */
package com.vellelia.myerp.billui.bpm.workflow.datacache;

// 流程定义的版本信息
public class WorkFlowVersion {

	public int workflowID = -1;

	public String caption;

	public int workflowState = -1;

	public int versionID = -1;

	@Override
	public String toString() {

		return this.caption + "(版本" + this.versionID + ")";
	}

}
