package com.vellelia.myerp.workflow.model.virtualproperty;

import java.io.Serializable;

/**
 * 审批结果码与其说明，例如 1:通过。
 */
public class ResultInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int key;
	private String info;

	public ResultInfoItem(int key, String info) {
		this.key = key;
		this.info = info;
	}

	public int getKey() {
		return key;
	}

	public String getInfo() {
		return info;
	}
}
