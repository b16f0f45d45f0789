/*
 * Node built with type code 8, which also picks its icon through the base node.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class BranchEndNode extends BaseNode {

	public BranchEndNode(String key, String caption) {
		super(key, caption, 8);
	}
}
