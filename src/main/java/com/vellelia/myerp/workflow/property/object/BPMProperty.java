/*
 * Holds only a node ID mark that stays -1 until setNodeIDUsedMark changes it.
 */
package com.vellelia.myerp.workflow.property.object;

public class BPMProperty {
	private int nodeIDUsedMark = -1;

	public int getNodeIDUsedMark() {
		return nodeIDUsedMark;
	}

	public void setNodeIDUsedMark(int nodeIDUsedMark) {
		this.nodeIDUsedMark = nodeIDUsedMark;
	}
}
