/*
 * Node built with type code 3, which also picks its icon through the base node.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class DecisionNode extends BaseNode {

	public DecisionNode(String key, String caption) {
		super(key, caption, 3);
	}

	
	
}
