/*
 * Node built with type code 1, which also picks its icon through the base node.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class BeginNode extends BaseNode {
	
	public BeginNode(String key, String caption) {
		super(key, caption, 1);
	}

}
