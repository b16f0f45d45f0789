/*
 * Extends the base node directly rather than the task node, passing type code 10.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class VoteTaskNode extends BaseNode {

	public VoteTaskNode(String key, String caption) {
		super(key, caption, 10);
	}
}
