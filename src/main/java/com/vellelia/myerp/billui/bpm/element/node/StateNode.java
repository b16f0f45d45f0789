/*
 * Node built with type code 7, which also picks its icon through the base node.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class StateNode extends BaseNode {
	public StateNode(String key, String caption) {
		super(key, caption, 7);
	}
}
