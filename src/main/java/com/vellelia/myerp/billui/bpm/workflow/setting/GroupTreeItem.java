/*
 * Payload of a group tree node: group fields when isGroupItem is true, otherwise a workflow key
 * with its group ID.
 */
package com.vellelia.myerp.billui.bpm.workflow.setting;

/**
 * 流程设计器树条目的定义
 * 
 */
public class GroupTreeItem {

	public String workflowkey = null;
	public int groupID = 0;
	public String groupKey = null;
	public int FID = -1;

	public String groupName = null;
	public boolean isGroupItem = false;

	public boolean isModified = false;

	@Override
	public String toString() {
		return this.isGroupItem ? this.groupName : this.workflowkey;
	}
}
