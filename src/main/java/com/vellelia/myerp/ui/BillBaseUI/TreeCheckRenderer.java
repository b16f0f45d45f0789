package com.vellelia.myerp.ui.BillBaseUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws each TreeCheckNode as a check box showing its selection, followed by the usual label.
 */
public class TreeCheckRenderer extends JPanel implements TreeCellRenderer {
	private static final long serialVersionUID = 1L;

	private final JCheckBox check = new JCheckBox();
	private final DefaultTreeCellRenderer label = new DefaultTreeCellRenderer();

	public TreeCheckRenderer() {
		super(new BorderLayout());
		check.setOpaque(false);
		setOpaque(false);
		add(check, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		label.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		check.setSelected(value instanceof TreeCheckNode && ((TreeCheckNode) value).isSelected());
		check.setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : Color.WHITE);
		return this;
	}
}
