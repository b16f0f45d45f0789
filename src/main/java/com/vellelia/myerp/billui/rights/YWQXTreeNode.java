/*
 * Node of a RightTreeNode tree whose shown text and right caption are both orgCaption, while the
 * super caption, a table key and subCode are stored alongside.
 */
package com.vellelia.myerp.billui.rights;

class YWQXTreeNode extends RightTreeNode {
	private static final long serialVersionUID = 1L;
	public String orgCaption;
	public String subCode;

	@Override
	public String getRightCaption() {
		return orgCaption;
	}

	@Override
	public String toString() {
		return orgCaption;
	}

	YWQXTreeNode(final String caption, final String orgCaption, final String tableKey, final String subCode) {
		super(caption);
		this.orgCaption = orgCaption;
		this.tableKey = tableKey;
		this.subCode = subCode;
	}
}
