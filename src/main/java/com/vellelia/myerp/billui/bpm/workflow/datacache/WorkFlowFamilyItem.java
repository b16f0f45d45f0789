/*
 * Groups every version of one workflow key with a display caption and the ID of its group.
 */
package com.vellelia.myerp.billui.bpm.workflow.datacache;

import java.util.ArrayList;

//流程定义及其各版本信息
public class WorkFlowFamilyItem {

	public String workflowKey;

	public String caption;

	public int groupID = 0;

	public ArrayList<WorkFlowVersion> list = new ArrayList<WorkFlowVersion>();

	public WorkFlowFamilyItem(String workflowKey, String name, int groupID) {
		this.workflowKey = workflowKey;
		// e.g. name "Leave" and key "LV01" give the caption "Leave(LV01)".
		this.caption = name + "(" + workflowKey + ")";
		this.groupID = groupID;
	}

	public void addVersionData(WorkFlowVersion wv) {
		this.list.add(wv);
	}

	public WorkFlowVersion getActiveWorkFlowVersion() {

		// The first version in list order whose state is 1 or 4 wins.
		for (WorkFlowVersion v : this.list) {
			if (v.workflowState == 1
					|| v.workflowState == 4) {
				return v;
			}
		}
		// 没有状态为1或4的版本时，取版本号最大的
		WorkFlowVersion last = new WorkFlowVersion();
		for (WorkFlowVersion v : this.list) {
			if (v.versionID > last.versionID) {
				last = v;
			}
		}
		return last;
	}

	@Override
	public String toString() {

		return this.caption;
	}

	public ArrayList<WorkFlowVersion> getList() {
		return this.list;
	}

	public int getLastWorklfowID() {
		// Stays -1 when the list is empty.
		int id = -1;

		for (WorkFlowVersion v : this.list) {
			if (v.workflowID > id) {
				id = v.workflowID;
			}
		}
		return id;
	}

}
