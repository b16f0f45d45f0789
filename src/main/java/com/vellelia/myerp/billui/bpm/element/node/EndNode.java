/*
 * Node built with type code 9, which also picks its icon through the base node.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class EndNode extends BaseNode {

	public EndNode(String key, String caption) {
		super(key, caption, 9);
	}

}
