/*
 * Callback that receives a clicked TreeNode2 and the click count of that event.
 */
package com.vellelia.myerp.presentation.structtree.tree;

import unnamed.TreeNode2;

public interface IDRTreeNodeListener  {
	public void nodeClicked(TreeNode2 node, int clickCount);
}
