/*
 * Right tree node that also carries a table key given when it is constructed.
 */
package com.vellelia.myerp.billui.rights;

class SJQXTreeNode extends RightTreeNode {
	private static final long serialVersionUID = 1L;

	SJQXTreeNode(String caption, String key) {
		super(caption);
		tableKey = key;
	}
}
