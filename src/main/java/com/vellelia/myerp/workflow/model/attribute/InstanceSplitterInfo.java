package com.vellelia.myerp.workflow.model.attribute;

import java.io.Serializable;

/**
 * The sub workflow an instance splitter node starts: its BPM ID and workflow key.
 */
public class InstanceSplitterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int BPMID;
	private String WFKey;

	public int getBPMID() {
		return BPMID;
	}

	public void setBPMID(int bpmID) {
		this.BPMID = bpmID;
	}

	public String getWFKey() {
		return WFKey;
	}

	public void setWFKey(String wfKey) {
		this.WFKey = wfKey;
	}
}
