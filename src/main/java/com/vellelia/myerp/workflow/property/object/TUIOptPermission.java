/*
 * Pairs an operation control's key with an enable flag, starting disabled. getDeepClone copies
 * both values into a new instance, and TWFBillInfo clones its operation list through it.
 */
package com.vellelia.myerp.workflow.property.object;

public class TUIOptPermission {
	public TUIOptPermission() {
	}

	/**
	 * 操作控件标识
	 */
	private String optKey = "";

	public String getOptKey() {
		return this.optKey;
	}

	public void setOptKey(String value) {
		this.optKey = value;
	}

	/**
	 * 操作项是否启用
	 */
	private boolean enable = false;

	public boolean isEnable() {
		return this.enable;
	}

	public void setEnable(boolean value) {
		this.enable = value;
	}

	public TUIOptPermission getDeepClone() {
		TUIOptPermission t = new TUIOptPermission();
		t.setEnable(this.enable);
		t.setOptKey(this.optKey);
		return t;
	}
}
