/*
 * Embedded node variant with default type code 13; its second constructor lets the data map node
 * pass code 14.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class SubNode extends EmbbedNode {

	public SubNode(String key, String caption) {
		this(key, caption, 13);
	}

	public SubNode(String key, String caption, int nodeType) {
		super(key, caption, nodeType);
	}

}
