/*
 * Tree cell renderer that wraps another renderer. On each call it gets the delegate's component,
 * clears this panel, and puts the delegate component in the center. When the tree is a
 * JCheckBoxTree in CHECKBOX_TREE mode and the value is a CheckBoxTreeNode, it also puts a
 * tri-state checkbox on the west side, set from the node. It returns the panel itself.
 */
package com.vellelia.myerp.billform.tree;

import com.vellelia.myerp.billform.checkbox.TristateCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {

	private TreeCellRenderer delegate;

	/**
	 * One checkbox is shared by all rows; its state is reset from the node on every render call.
	 */
	private TristateCheckBox checkBox = new TristateCheckBox();

	public CheckTreeCellRenderer(TreeCellRenderer delegate) {
		this.delegate = delegate;
		this.setLayout(new BorderLayout());
		setOpaque(false);
		checkBox.setOpaque(false);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		Component renderer = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		// The same panel is reused for every row, so the previous row's components must be removed
		// or they would pile up.
		removeAll();

		if (tree instanceof JCheckBoxTree) {
			if (((JCheckBoxTree) tree).getTreeMode() == JCheckBoxTree.TreeMode.CHECKBOX_TREE) {
				if (value instanceof CheckBoxTreeNode) {
					CheckBoxTreeNode node = (CheckBoxTreeNode) value;
					checkBox.setState(node.getSelectionState());
					this.add(checkBox, BorderLayout.WEST);
				}
			}
		}
		add(renderer, BorderLayout.CENTER);
		return this;
	}

	public void setOpenIcon(Icon icon) {
		// Icon changes apply only when the delegate is a DefaultTreeCellRenderer; otherwise they
		// are ignored.
		if (delegate instanceof DefaultTreeCellRenderer) {
			((DefaultTreeCellRenderer) delegate).setOpenIcon(icon);
		}
	}

	public void setClosedIcon(Icon icon) {
		if (delegate instanceof DefaultTreeCellRenderer) {
			((DefaultTreeCellRenderer) delegate).setClosedIcon(icon);
		}
	}

	public void setLeafIcon(Icon icon) {
		if (delegate instanceof DefaultTreeCellRenderer) {
			((DefaultTreeCellRenderer) delegate).setLeafIcon(icon);
		}
	}

}
