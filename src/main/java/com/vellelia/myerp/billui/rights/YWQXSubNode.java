/*
 * Subclass of YWQXTreeNode that passes all four constructor arguments straight through and adds
 * nothing else.
 */
package com.vellelia.myerp.billui.rights;

class YWQXSubNode extends YWQXTreeNode {
	private static final long serialVersionUID = 1L;

	YWQXSubNode(String caption, String cmdText, String tableKey, String subCode) {
		super(caption, cmdText, tableKey, subCode);
	}
}
