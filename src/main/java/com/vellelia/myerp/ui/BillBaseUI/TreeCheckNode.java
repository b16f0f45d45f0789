/*
 * A Swing tree node carrying a checked flag that spreads through the tree. setSelected on a node
 * with children pushes the value down to all descendants; on a leaf it recomputes each ancestor up
 * to the root. Every node reached must be a TreeCheckNode or the casts fail.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreeCheckNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	public static final int SINGLE_SELECTION = 0;
	/**
	 * Only DIG_IN_SELECTION lets a node pass its state on; it is the default set by the
	 * constructor.
	 */
	public static final int DIG_IN_SELECTION = 4;
	protected int selectionMode;
	protected boolean isSelected;

	public TreeCheckNode() {
		this(null);
	}

	public TreeCheckNode(Object userObject) {
		this(userObject, true, false);
	}

	public TreeCheckNode(Object userObject, boolean allowsChildren,
			boolean isSelected) {
		super(userObject, allowsChildren);
		this.isSelected = isSelected;
		setSelectionMode(DIG_IN_SELECTION);
	}

	public void setSelectionMode(int mode) {
		selectionMode = mode;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (getChildCount() > 0) {
			CheckAllChildNodes(this, isSelected);
		} else {
			CheckAllParentNodes(this, isSelected);
		}
	}
	
	private void CheckAllChildNodes(TreeCheckNode oNode, boolean isSelected)  // 子节点
	{
		oNode.isSelected = isSelected;
		// A node in any other mode is still set but its subtree is left as it was.
		if (oNode.selectionMode == DIG_IN_SELECTION && oNode.children != null) {
			Enumeration<TreeNode> enumeration = oNode.children
					.elements();
			while (enumeration.hasMoreElements()) {
				TreeCheckNode node = (TreeCheckNode) enumeration.nextElement();
				CheckAllChildNodes(node, isSelected);   // 递归 子节点
			} // while
		}
	}

	private void CheckAllParentNodes(TreeCheckNode oNode, boolean isSelected)  // 父节点
	{
		Boolean isSame = true;
		TreeCheckNode parentNode = (TreeCheckNode) oNode.getParent();
		if (parentNode != null) {
			if (oNode.selectionMode == DIG_IN_SELECTION && parentNode.children != null) {
				Enumeration<TreeNode> enumeration = parentNode.children
						.elements();
				while (enumeration.hasMoreElements()) {
					TreeCheckNode node = (TreeCheckNode) enumeration.nextElement();
					if (node.isSelected() != isSelected)
					{
						isSame = false;
						break;
					}
				} 
			}
			// Mixed children leave the parent checked, e.g. siblings true and false give true;
			// when all match, the parent takes their common value.
			if (isSame == false)
			{
				parentNode.isSelected = true;
			}
			else
			{
				parentNode.isSelected = isSelected;
			}
			// Repeats with the parent's new state until a node has no parent.
			CheckAllParentNodes(parentNode, parentNode.isSelected);   // 递归 父节点
		}
	}

	public boolean isSelected() {
		return isSelected;
	}
}
