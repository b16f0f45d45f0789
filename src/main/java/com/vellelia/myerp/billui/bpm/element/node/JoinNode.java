/*
 * Node built with type code 6, which also picks its icon through the base node.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class JoinNode extends BaseNode {
	public JoinNode(String key, String caption) {
		super(key, caption, 6);
	}
}
