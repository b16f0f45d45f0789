/*
 * Holds a join setting, a count plus a flag for clearing other pending tasks at the same level,
 * with a field-by-field clone and a text form.
 */
package com.vellelia.myerp.workflow.property.object;

public class TJoinCondition {
	/**
	 * 聚合数目
	 */
	private int joinCount = -1;

	public int getJoinCount() {
		return this.joinCount;
	}

	public void setJoinCount(int value) {
		this.joinCount = value;
	}

	/**
	 * 是否需要关闭同层的其他代办
	 */
	private boolean clearPeerTask = false;

	public boolean isClearPeerTask() {
		return this.clearPeerTask;
	}

	public void setClearPeerTask(boolean value) {
		this.clearPeerTask = value;
	}

	public TJoinCondition getDeepClone() {
		TJoinCondition t = new TJoinCondition();
		t.setClearPeerTask(this.clearPeerTask);
		t.setJoinCount(this.joinCount);
		return t;
	}

	/**
	 * Count 2 with the flag set prints as "2 true", and a fresh instance prints "-1 false".
	 */
	public String toString() {
		return this.joinCount + " " + this.clearPeerTask;
	}
}
