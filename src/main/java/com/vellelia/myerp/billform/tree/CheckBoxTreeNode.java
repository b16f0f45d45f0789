/*
 * Tree node holding a tri-state selection. setChildrenSelectionState pushes one state down through
 * all descendants. setParentSelectionState recomputes each ancestor from its direct children and
 * climbs toward the root. Both methods act on the node argument rather than on this, skip children
 * that are not CheckBoxTreeNode, and stop climbing at a parent of another type. The state is only
 * stored here; repainting is left to the caller.
 */
package com.vellelia.myerp.billform.tree;

import com.vellelia.myerp.billform.checkbox.TristateCheckBox.SelectionState;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class CheckBoxTreeNode extends DefaultMutableTreeNode {

    private SelectionState selectionState = SelectionState.NOT_SELECTED;

	public CheckBoxTreeNode(Object userObject) {
		super(userObject);

	}

	public CheckBoxTreeNode() {
		super();
	}

	public SelectionState getSelectionState() {
		return selectionState;
	}

	public void setSelectionState(SelectionState selectionState) {
		this.selectionState = selectionState;
	}

	// 更改所有子结点的选择状态
	public void setChildrenSelectionState(CheckBoxTreeNode node, SelectionState selectionState) {
		TreeNode child = null;
		// Depth-first: each child's state is set before its own subtree is visited.
		for (int i = 0; i < node.getChildCount(); i++) {
			child = node.getChildAt(i);
			if (child instanceof CheckBoxTreeNode) {
				CheckBoxTreeNode cNode = (CheckBoxTreeNode) child;
				cNode.setSelectionState(selectionState);
				this.setChildrenSelectionState(cNode, selectionState);
			}
		}
	}

	public void setParentSelectionState(CheckBoxTreeNode node) {
		if (node.getParent() == null) {
			return;
		}
		if (!(node.getParent() instanceof CheckBoxTreeNode)) {
			return;
		}
		CheckBoxTreeNode pNode = (CheckBoxTreeNode) node.getParent();
		// allSelected and allNotSelected start true, and any child state that contradicts one of
		// them clears it.
		boolean allSelected = true;
		boolean allNotSelected = true;
		boolean partialSelected = false;
		for (int i = 0; i < pNode.getChildCount(); i++) {
			if (pNode.getChildAt(i) instanceof CheckBoxTreeNode) {
				CheckBoxTreeNode cNode = (CheckBoxTreeNode) pNode.getChildAt(i);
				if (cNode.getSelectionState() == SelectionState.SELECTED) {
					allNotSelected = false;
				}
				if (cNode.getSelectionState() == SelectionState.NOT_SELECTED) {
					allSelected = false;
				}
				if (cNode.getSelectionState() == SelectionState.PARTIAL_SELECTED) {
					partialSelected = true;
					allSelected = false;
					allNotSelected = false;
				}
			}
		}
		// The checks run in order, so the last one that applies decides the state. For example,
		// one SELECTED child and one NOT_SELECTED child clear both flags, and the final check sets
		// PARTIAL_SELECTED.
		if (partialSelected) {
			pNode.setSelectionState(SelectionState.PARTIAL_SELECTED);
		}
		if (allSelected) {
			pNode.setSelectionState(SelectionState.SELECTED);
		}
		if (allNotSelected) {
			pNode.setSelectionState(SelectionState.NOT_SELECTED);
		}
		if (!allSelected && !allNotSelected) {
			pNode.setSelectionState(SelectionState.PARTIAL_SELECTED);
		}
		// The climb goes on from the parent, so each grandparent is recomputed only after the
		// parent's new state is in place.
		this.setParentSelectionState(pNode);
	}
	

}
