/*
 * Holds a join count and a clear-peer-task flag, with a deep clone and a space-separated string
 * form.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

public class TJoinCondition {
	/**
	 * Starts at -1 with the flag false, so a new instance prints -1 false.
	 */
	private int joinCount = -1;
	private boolean clearPeerTask = false;

	public TJoinCondition() {

	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public boolean isClearPeerTask() {
		return clearPeerTask;
	}

	public void setClearPeerTask(boolean clearPeerTask) {
		this.clearPeerTask = clearPeerTask;
	}

	public TJoinCondition getDeepClone() {
		TJoinCondition clone = new TJoinCondition();
		clone.setClearPeerTask(this.clearPeerTask);
		clone.setJoinCount(this.joinCount);
		return clone;
	}

	@Override
	public String toString() {
		return this.joinCount + " " + this.clearPeerTask;
	}
}
