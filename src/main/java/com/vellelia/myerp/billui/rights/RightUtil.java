/*
 * Static helpers for locating nodes in right trees. They build a TreePath in a JDicTree through
 * its DicTreeModel, record a node's position as child indexes counted from the root, and walk a
 * JTree back down such an index list. getNumPaths and findTreeNode undo each other as long as the
 * tree shape has not changed in between.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.diccombo.JDicTree;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class RightUtil {

	public static TreePath getDicTreePath(JDicTree dicTree, int id) {
		DicTreeModel model = (DicTreeModel) dicTree.getModel();
		TreeNode node = model.getItem(id);
		Object[] path = model.getPathToRoot(node);
		return new TreePath(path);
	}

	public static TreePath getDicTreePath(JDicTree dicTree, TreeNode node) {
		DicTreeModel model = (DicTreeModel) dicTree.getModel();
		Object[] path = model.getPathToRoot(node);
		return new TreePath(path);
	}

	public static boolean isExclude(JBillRightModules module) {
		return JBillRightModulesEx.class.equals(module.getClass());
	}

	/**
	 * Climbs parent links to the root and inserts each child index at the front, so the path runs
	 * root-first. For example, root → child 2 → child 0 gives [2, 0], and the root itself gives an
	 * empty array.
	 */
	public static Integer[] getNumPaths(JTree tree, TreeNode node) {

		ArrayList<Integer> numPathsList = new ArrayList<Integer>();
		 TreeNode parent;
		TreeNode aNode = node;

		while ((parent = aNode.getParent()) != null) {
			numPathsList.add(0, getChildIndex(parent, aNode));
			aNode = parent;
		}

		Integer[] numPaths = new Integer[numPathsList.size()];
		numPathsList.toArray(numPaths);
		return numPaths;
	}

	/**
	 * Compares children by identity and returns -1 when the child is not among the parent's
	 * children.
	 */
	private static int getChildIndex(TreeNode parent, TreeNode child) {
		int childCount = parent.getChildCount();
		int index = -1;
		for (int i = 0; i < childCount; i++) {
			if (parent.getChildAt(i) == child) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Descends from the model root by each stored index in turn, so an empty path returns the root
	 * itself.
	 */
	public static TreeNode findTreeNode(JTree tree, Integer[] path) {
		TreeNode child = (TreeNode) tree.getModel().getRoot();
		for (int index : path) {
			if (child == null) {
				return null;
			}
			child = child.getChildAt(index);
		}
		return child;
	}
}
