/*
 * Group entry shown by its caption; as an Item, its key is the group key.
 */
package com.vellelia.myerp.billui.bpm.workflow.datacache;

//分组信息
public class WorkFlowGroupItem implements Item {

	public int groupID = 0;

	public String caption;

	public String key;

	/**
	 * Stays -1 unless set after construction.
	 */
	public int FID = -1;

	public WorkFlowGroupItem(int groupID, String key, String caption) {
		this.groupID = groupID;
		this.key = key;
		this.caption = caption;
	}

	@Override
	public String toString() {

		return this.caption;
	}

	@Override
	public int getID() {

		// Returns FID, not groupID.
		return this.FID;
	}

	@Override
	public String getKey() {

		return this.key;
	}

}
