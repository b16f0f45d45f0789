/*
 * Node with default type code 12; its second constructor lets subclasses such as the sub node
 * supply their own code.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class EmbbedNode extends BaseNode {
	public EmbbedNode(String key, String caption) {
		this(key, caption, 12);
	}

	public EmbbedNode(String key, String caption, int nodeType) {
		super(key, caption, nodeType);
	}
	
}
