/*
 * Node built with type code 5, which also picks its icon through the base node.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class ForkNode extends BaseNode {
	public ForkNode(String key, String caption) {
		super(key, caption, 5);
	}
}
