/*
 * Right-tree node built from a caption, with the given key stored as its table key.
 */
package com.vellelia.myerp.billui.rights2;

class KZQXTreeNode2 extends RightTreeNodeModules {

	KZQXTreeNode2(final String caption,final String Key) {
		super(caption);
		this.setTableKey(Key);
	}

}
