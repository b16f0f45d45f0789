/*
 * Draws each row of a rights tree, reusing one check box and one label from the base renderer plus
 * its own menuCaption label. getTreeCellRendererComponent picks a helper by the node's class and
 * by the tree's enabled flag. Editable YWQX and KZQX rows return the renderer itself, so the check
 * box and label are painted together; SJQX rows and all other RightTreeNodes return menuCaption
 * alone. In the tree's default mode the drawn state comes from each node's hasRight flag. A node
 * under a YWQX parent has that flag rewritten from the parent while it is painted.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.AbstractTreeCellRenderer;
import com.vellelia.myerp.billform.TreeLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;

class RightCellRenderer extends AbstractTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Caption label that defaultComp and editSJQXComp return on its own, without the check box.
	 */
	protected final TreeLabel menuCaption = new TreeLabel();
	/**
	 * When true, defaultComp puts the look-and-feel leaf, open or closed icon on menuCaption, and
	 * getPreferredSize keeps the check box width even in single-selection mode.
	 */
	protected boolean useIcon = false;

	RightCellRenderer(boolean singleSelectionMode) {
		super(singleSelectionMode);
	}

	RightCellRenderer(boolean singleSelectionMode, boolean useIcon) {
		super(singleSelectionMode);
		this.useIcon = useIcon;
	}

	/**
	 * Background of selected rows, paired with white text; unselected rows are black on white.
	 */
	public static final Color BACKCOLOR = new Color(49, 106, 196);

	@Override
	public Dimension getPreferredSize() {
		// Outside single-selection without icons, the check box and label sit side by side: widths
		// add and the taller height wins, e.g. a 16x16 box beside an 80x18 label gives 96x18.
		Dimension d_label = label.getPreferredSize();

		if (singleSelectionMode && !useIcon)// 单选模式树结点图标不可见，则只显示加减号,非选择框选择图
			return d_label;
		else {
			Dimension d_check = check.getPreferredSize();
			return new Dimension(d_check.width + d_label.width, (d_check.height < d_label.height) ? d_label.height : d_check.height);
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		RightTree tree = (RightTree) jtree;
		boolean enabled = tree.enabled;

		// Row height is reset from the preferred size on every paint, so all rows match the
		// renderer.
		tree.setRowHeight(getPreferredSize().height);

		// YWQXSubNode is tested before YWQXTreeNode, so such a node always takes the read-only
		// caption path whatever the enabled flag.
		if (value instanceof YWQXSubNode) {
			return defaultComp((RightTreeNode) value, row, tree, selected, expanded, leaf, hasFocus);
		} else if (value instanceof YWQXTreeNode) {
			if (enabled) {
				// Sets the shared check box's enabled state before drawing, since the same box is
				// reused for every row.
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
			// Values that are not rights nodes get a new plain label with a fixed caption.
			return new JLabel("列表");
		}

	}

	/**
	 * Editable data-rights row: the check box model is marked selected and the caption is never
	 * struck through, but only menuCaption is returned, so the box itself is not painted.
	 */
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

		return menuCaption;

	}

	private Component editYWQXComp(YWQXTreeNode treeNode, int row, RightTree tree, boolean selected, boolean expanded, boolean leaf,
			boolean hasFocus) {
		setEnabled(true);
		String stringValue = treeNode.caption;
		boolean checked = false;

		check.setOpaque(false);
		// Outside default mode the box model keeps whatever the previous row set, and checked
		// stays false, so the caption is struck through.
		if (tree.isDefaultMode()) {
			ButtonModel checkModel = check.getModel();
			if (treeNode.isHasRight()) {
				checkModel.setSelected(true);
				checked = true;
			} else {
				checkModel.setSelected(false);
				checked = false;
			}

			// 若是业务权限的下级结点
			if (RightTree.isSubYWQX(treeNode)) {
				// The parent's flag wins and is written back into the node; the cast needs a
				// YWQXTreeNode parent whenever isSubYWQX is true, or it throws ClassCastException.
				if (!((YWQXTreeNode) treeNode.getParent()).isHasRight()) {
					checkModel.setSelected(false);
					treeNode.setHasRight(false);
					checked = false;
				} else {
					checkModel.setSelected(true);
					treeNode.setHasRight(true);
					checked = true;
				}
			}
		}

		label.setFont(tree.getFont());
		label.setFocus(hasFocus);
		label.setText(stringValue);
		label.setSelected(selected);
		// A struck-through caption marks a row without the right.
		label.setStrikeThrough(!checked);
		label.setOpaque(true);
		label.setOnwnerDraw(true);
		if (selected) {
			label.setForeground(Color.white);
			label.setBackground(BACKCOLOR);

		} else {
			label.setForeground(Color.black);
			label.setBackground(Color.white);
		}

		// Returns the renderer panel itself so the check box and label are painted as one row.
		return this;

	}

	/**
	 * Same steps as editYWQXComp without the parent override: the row's state comes only from the
	 * node's own flag.
	 */
	private Component editKZQXComp(KZQXTreeNode treeNode, int row, RightTree tree, boolean selected, boolean expanded, boolean leaf,
			boolean hasFocus) {
		setEnabled(true);
		String stringValue = treeNode.caption;
		boolean checked = false;

		check.setOpaque(false);
		if (tree.isDefaultMode()) {
			ButtonModel checkModel = check.getModel();
			if (treeNode.isHasRight()) {
				checkModel.setSelected(true);
				checked = true;
			} else {
				checkModel.setSelected(false);
				checked = false;
			}
		}

		label.setFont(tree.getFont());
		label.setFocus(hasFocus);
		label.setText(stringValue);
		label.setSelected(selected);
		label.setStrikeThrough(!checked);
		label.setOpaque(true);
		label.setOnwnerDraw(true);
		if (selected) {
			label.setForeground(Color.white);
			label.setBackground(BACKCOLOR);

		} else {
			label.setForeground(Color.black);
			label.setBackground(Color.white);
		}

		return this;

	}

	private Component defaultComp(RightTreeNode treeNode, int row, RightTree tree, boolean selected, boolean expanded, boolean leaf,
			boolean hasFocus) {

		String stringValue = treeNode.caption;

		menuCaption.setEnabled(true);
		check.setOpaque(false);
		// Starts true so that outside default mode the caption is never struck through.
		boolean checked = true;

		if (tree.isDefaultMode()) {
			if (treeNode.isHasRight())
				checked = true;
			else
				checked = false;

			// 若是业务权限的下级结点
			if (RightTree.isSubYWQX(treeNode)) {
				if (!((YWQXTreeNode) treeNode.getParent()).isHasRight()) {
					treeNode.setHasRight(false);
					checked = false;
				} else {
					treeNode.setHasRight(true);
					checked = true;
				}
			}
		}

		// With useIcon false, menuCaption's icon is not changed here.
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
		menuCaption.setStrikeThrough(!checked);
		menuCaption.setOpaque(true);
		menuCaption.setOnwnerDraw(true);
		if (selected) {
			menuCaption.setForeground(Color.white);
			menuCaption.setBackground(BACKCOLOR);

		} else {
			menuCaption.setForeground(Color.black);
			menuCaption.setBackground(Color.white);
		}

		return menuCaption;
	}

}
