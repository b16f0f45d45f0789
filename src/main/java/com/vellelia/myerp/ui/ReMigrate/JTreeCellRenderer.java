package com.vellelia.myerp.ui.ReMigrate;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a JTreeBean node with its own icon; other nodes render as usual.
 */
public class JTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof DefaultMutableTreeNode) {
			Object obj = ((DefaultMutableTreeNode) value).getUserObject();
			if (obj instanceof JTreeBean && ((JTreeBean) obj).getIcon() != null) {
				setIcon(((JTreeBean) obj).getIcon());
			}
		}
		return this;
	}
}
