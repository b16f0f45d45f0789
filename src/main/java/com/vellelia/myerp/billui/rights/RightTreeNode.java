/*
 * A Swing tree node for one right that keeps its caption as both the user object and a public
 * field, with hasRight starting true and exclude starting false.
 */
package com.vellelia.myerp.billui.rights;

import javax.swing.tree.DefaultMutableTreeNode;

public class RightTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	private boolean hasRight = true;
	private boolean exclude = false;

	public boolean isExclude() {
		return exclude;
	}

	public void setExclude(boolean exclude) {
		this.exclude = exclude;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	/**
	 * Left null here; SJQXTreeNode sets it in its constructor.
	 */
	public String tableKey;

	public String caption;

	public String getRightCaption() {
		return caption;
	}

	public RightTreeNode(String rightCaption) {
		super(rightCaption);
		caption = rightCaption;
	}
}
