/*
 * Holds one workflow version's ID, key and name, with a display text built from them.
 */
package com.vellelia.myerp.workflow.common;

public class WorkflowItem {

	public int workflowID = -1;

	public String workflowKey = null;

	public String workflowName = null;

	public int versionID = -1;

	public WorkflowItem(int newWorkflowID, String key, String name,
			int newVersionID) {
		workflowID = newWorkflowID;
		workflowKey = key;
		workflowName = name;
		versionID = newVersionID;
	}

	@Override
	public String toString() {
		// For version 3, key "K" and name "N", this gives "版本:3  K,N".
		return "版本:" + versionID + "  " + workflowKey + ","
				+ workflowName;
	}

}
