/*
 * JTree that installs a CheckTreeCellRenderer and a mouse listener. In CHECKBOX_TREE mode, a click
 * near the left edge of a row toggles that node's selection. The new state is pushed down to the
 * node's descendants, then the ancestors are recomputed. updateUI is called to refresh the
 * display. main builds a small demo tree.
 */
package com.vellelia.myerp.billform.tree;

import com.vellelia.myerp.billform.checkbox.TristateCheckBox.SelectionState;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class JCheckBoxTree extends JTree {

	private static final long serialVersionUID = 1L;

	private CheckTreeCellRenderer checkTreeRenderer;
	private TreeMode treeMode = TreeMode.NORMAL_TREE;
	// 获取复选框的大小;
	int hotspot = new JCheckBox().getPreferredSize().width;

	public JCheckBoxTree() {
		checkTreeRenderer = new CheckTreeCellRenderer(new DefaultTreeCellRenderer());
		setCellRenderer(checkTreeRenderer);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				treeMouseClicked(e);
			}
		});
	}

	final void treeMouseClicked(MouseEvent e) {
		// The hotspot field holds the preferred width of a plain JCheckBox, which is the width of
		// the clickable zone.
		TreePath path = JCheckBoxTree.this.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		// Only clicks within hotspot pixels of the row's left edge toggle the node. If the row
		// starts at x = 40 and hotspot were 20, a click at x = 60 toggles it and a click at x = 61
		// is ignored.
		if (e.getX() > this.getPathBounds(path).x + hotspot) {
			return;
		}
		if (this.getTreeMode() != TreeMode.CHECKBOX_TREE) {
			return;
		}
		Object obj = path.getLastPathComponent();
		if (obj instanceof CheckBoxTreeNode) {
			CheckBoxTreeNode treeNode = (CheckBoxTreeNode) obj;
			// 未选中状态->选中状态
			if (treeNode.getSelectionState() != SelectionState.SELECTED) {
				// NOT_SELECTED and PARTIAL_SELECTED both become SELECTED; only SELECTED goes back
				// to NOT_SELECTED.
				treeNode.setSelectionState(SelectionState.SELECTED);
				treeNode.setChildrenSelectionState(treeNode, SelectionState.SELECTED);
			} else if (treeNode.getSelectionState() == SelectionState.SELECTED) {
				// 选中状态->未选中状态
				treeNode.setSelectionState(SelectionState.NOT_SELECTED);
				treeNode.setChildrenSelectionState(treeNode, SelectionState.NOT_SELECTED);
			}

			// Ancestors are recomputed last, so they see the node's new state.
			treeNode.setParentSelectionState(treeNode);
		}

		// updateUI reinstalls the tree's UI delegate, so rows are laid out and painted again with
		// the new checkbox states.
		this.updateUI();
	}

	public void setTreeMode(TreeMode treeMode) {
		this.treeMode = treeMode;
		// Switching the mode reinstalls the UI so that rows are rendered again with or without the
		// checkbox.
		this.updateUI();
	}

	public TreeMode getTreeMode() {
		return treeMode;
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		JCheckBoxTree tree = new JCheckBoxTree();

		// Creates a tree
		CheckBoxTreeNode a1 = new CheckBoxTreeNode("a");
		CheckBoxTreeNode b1 = new CheckBoxTreeNode("b");
		CheckBoxTreeNode root = new CheckBoxTreeNode("root");
		root.add(a1);
		CheckBoxTreeNode b2 = new CheckBoxTreeNode("1");
		CheckBoxTreeNode b3 = new CheckBoxTreeNode("2");
		b1.add(b2);
		b1.add(b3);
		root.add(b1);
		DefaultTreeModel model = new DefaultTreeModel(root);
		tree.setModel(model);
		// The mode is set after the model, and setTreeMode refreshes the tree so the checkboxes
		// appear.
		tree.setTreeMode(TreeMode.CHECKBOX_TREE);
		frame.getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		frame.setSize(400, 300);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	/**
	 * NORMAL_TREE hides the checkboxes and ignores clicks on them; CHECKBOX_TREE shows them and
	 * lets clicks toggle them.
	 */
	public enum TreeMode {
		NORMAL_TREE, CHECKBOX_TREE
	}
}
