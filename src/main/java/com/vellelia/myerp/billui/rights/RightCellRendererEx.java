/*
 * Renderer variant that also shows exclusion. A node whose isExclude is true gets an orange
 * background. In editable YWQX and KZQX rows the check box tick shows exclusion, while the granted
 * right decides whether the box is visible and enabled and whether the caption is struck through.
 * The parent's helpers are private, so they cannot be overridden; the same dispatch is repeated
 * here so that calls reach this class's own helpers.
 */
package com.vellelia.myerp.billui.rights;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;

class RightCellRendererEx extends RightCellRenderer {
	private static final long serialVersionUID = 1L;

	RightCellRendererEx(boolean singleSelectionMode) {
		super(singleSelectionMode);
	}

	/**
	 * Calls the one-argument parent constructor and then sets useIcon, which gives the same result
	 * as the parent's two-argument constructor.
	 */
	RightCellRendererEx(boolean singleSelectionMode, boolean useIcon) {
		super(singleSelectionMode);
		this.useIcon = useIcon;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		RightTree tree = (RightTree) jtree;
		boolean enabled = tree.enabled;

		tree.setRowHeight(getPreferredSize().height);

		if (value instanceof YWQXSubNode) {
			return defaultComp((RightTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
		} else if (value instanceof YWQXTreeNode) {
			if (enabled) {
				// Re-enables the shared box, because editYWQXComp and editKZQXComp disable it for
				// an ungranted row and the same box is drawn for the next row.
				check.setEnabled(enabled);
				return editYWQXComp((YWQXTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
			} else
				return defaultComp((RightTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
		} else if (value instanceof SJQXTreeNode) {
			if (enabled)
				return editSJQXComp((SJQXTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
			else
				return defaultComp((RightTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
		} else if (value instanceof KZQXTreeNode) {
			if (enabled) {
				check.setEnabled(enabled);
				return editKZQXComp((KZQXTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
			} else
				return defaultComp((RightTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
		} else if (value instanceof RightTreeNode) {
			return defaultComp((RightTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
		} else {
			return new JLabel("列表");

		}

	}

	private Component editSJQXComp(SJQXTreeNode treeNode, int row, RightTree tree, boolean selected, boolean expanded, boolean leaf,
			boolean hasFocus) {
		setEnabled(true);
		String stringValue = treeNode.caption;

		check.setOpaque(false);
		ButtonModel checkModel = check.getModel();
		checkModel.setSelected(true);

		menuCaption.setFont(tree.getFont());
		menuCaption.setFocus(hasFocus);
		menuCaption.setText(stringValue);
		menuCaption.setSelected(selected);
		menuCaption.setStrikeThrough(false);
		menuCaption.setOpaque(true);
		menuCaption.setOnwnerDraw(true);
		if (selected) {
			menuCaption.setForeground(Color.white);
			menuCaption.setBackground(BACKCOLOR);
		} else {
			menuCaption.setForeground(Color.black);
			menuCaption.setBackground(Color.white);
		}

		// Orange is applied after the selection colours, so an excluded row stays orange even when
		// selected.
		if (treeNode.isExclude())// 标识结点被排除
			menuCaption.setBackground(Color.ORANGE);

		return menuCaption;

	}

	private Component editYWQXComp(YWQXTreeNode treeNode, int row, RightTree tree, boolean selected, boolean expanded, boolean leaf,
			boolean hasFocus) {
		setEnabled(true);
		String stringValue = treeNode.caption;
		// Granted state drives strike-through and check box visibility; the tick itself shows
		// exclusion instead.
		boolean hasGroupRight = false;// 对应节点是否授权

		check.setOpaque(false);
		if (tree.isDefaultMode()) {
			ButtonModel checkModel = check.getModel();
			if (treeNode.isHasRight()) {
				hasGroupRight = true;
			} else {
				// The box stays disabled until the dispatcher re-enables it for the next editable
				// row.
				check.setEnabled(false);
				hasGroupRight = false;
			}

			// Example: a granted, excluded node is drawn unstruck, with a visible ticked box, on
			// orange.
			if (treeNode.isExclude()) {// 选择器结点排除
				checkModel.setSelected(true);
			} else {
				checkModel.setSelected(false);
			}

			// 若是业务权限的下级结点
			if (RightTree.isSubYWQX(treeNode)) {
				if (!((YWQXTreeNode) treeNode.getParent()).isHasRight()) {
					treeNode.setHasRight(false);
					hasGroupRight = false;
				} else {
					treeNode.setHasRight(true);
					hasGroupRight = true;
				}
			}
		}

		label.setFont(tree.getFont());
		label.setFocus(hasFocus);
		label.setText(stringValue);
		label.setSelected(selected);
		label.setStrikeThrough(!hasGroupRight);
		// Ungranted rows hide the box; outside default mode hasGroupRight stays false, so the box
		// is hidden and the caption struck through.
		check.setVisible(hasGroupRight);

		label.setOpaque(true);
		label.setOnwnerDraw(true);
		if (selected) {
			label.setForeground(Color.white);
			label.setBackground(BACKCOLOR);

		} else {
			label.setForeground(Color.black);
			label.setBackground(Color.white);
		}

		if (treeNode.isExclude())// 标识结点被排除
			label.setBackground(Color.ORANGE);

		return this;

	}

	/**
	 * Control-rights counterpart of editYWQXComp, without the parent override.
	 */
	private Component editKZQXComp(KZQXTreeNode treeNode, int row, RightTree tree, boolean selected, boolean expanded, boolean leaf,
			boolean hasFocus) {
		setEnabled(true);
		String stringValue = treeNode.caption;
		boolean hasGroupRight = false;// 对应节点是否授权

		check.setOpaque(false);
		if (tree.isDefaultMode()) {
			ButtonModel checkModel = check.getModel();
			if (treeNode.isHasRight()) {
				hasGroupRight = true;
			} else {
				check.setEnabled(false);
				hasGroupRight = false;
			}

			if (treeNode.isExclude()) {// 选择器结点排除
				checkModel.setSelected(true);
			} else {
				checkModel.setSelected(false);
			}

		}

		label.setFont(tree.getFont());
		label.setFocus(hasFocus);
		label.setText(stringValue);
		label.setSelected(selected);
		label.setStrikeThrough(!hasGroupRight);
		check.setVisible(hasGroupRight);

		label.setOpaque(true);
		label.setOnwnerDraw(true);
		if (selected) {
			label.setForeground(Color.white);
			label.setBackground(BACKCOLOR);

		} else {
			label.setForeground(Color.black);
			label.setBackground(Color.white);
		}

		if (treeNode.isExclude())// 标识结点被排除
			label.setBackground(Color.ORANGE);

		return this;

	}

	private Component defaultComp(RightTreeNode treeNode, int row, RightTree tree, boolean selected, boolean expanded, boolean leaf,
			boolean hasFocus) {

		String stringValue = treeNode.caption;

		menuCaption.setEnabled(true);

		check.setOpaque(false);
		// Starts true so that outside default mode the caption is not struck through.
		boolean hasGroupRight = true;

		if (tree.isDefaultMode()) {
			if (treeNode.isHasRight())
				hasGroupRight = true;
			else
				hasGroupRight = false;

			// 若是业务权限的下级结点
			if (RightTree.isSubYWQX(treeNode)) {
				if (!((YWQXTreeNode) treeNode.getParent()).isHasRight()) {
					treeNode.setHasRight(false);
					hasGroupRight = false;
				} else {
					treeNode.setHasRight(true);
					hasGroupRight = true;
				}
			}
		}

		if (useIcon) {
			if (leaf)
				menuCaption.setIcon(UIManager.getIcon("Tree.leafIcon"));
			else if (expanded)
				menuCaption.setIcon(UIManager.getIcon("Tree.openIcon"));
			else
				menuCaption.setIcon(UIManager.getIcon("Tree.closedIcon"));
		}

		menuCaption.setFont(tree.getFont());
		menuCaption.setFocus(hasFocus);
		menuCaption.setText(stringValue);
		menuCaption.setSelected(selected);
		menuCaption.setStrikeThrough(!hasGroupRight);
		menuCaption.setOpaque(true);
		menuCaption.setOnwnerDraw(true);
		if (selected) {
			menuCaption.setForeground(Color.white);
			menuCaption.setBackground(BACKCOLOR);
		} else {
			menuCaption.setForeground(Color.black);
			menuCaption.setBackground(Color.white);
		}

		// The exclusion colour applies to every row this helper draws, including read-only ones.
		if (treeNode.isExclude())// 标识结点被排除
			menuCaption.setBackground(Color.ORANGE);

		return menuCaption;
	}

}
