package com.vellelia.myerp.billform;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.tree.TreeCellRenderer;

/**
 * Base of the tree renderers that show a node as a check box followed by a label. In single
 * selection mode the check box is hidden.
 */
public abstract class AbstractTreeCellRenderer extends JPanel implements TreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/** 鼠标经过或待定行的背景色 */
	protected static final Color RCOLOR = new Color(193, 210, 238);

	protected JCheckBox check = new JCheckBox();

	protected TreeLabel label = new TreeLabel();

	protected boolean singleSelectionMode = true;

	protected boolean fixedRowHeight = false;

	public AbstractTreeCellRenderer() {
		this(true);
	}

	public AbstractTreeCellRenderer(boolean singleSelectionMode) {
		super(new BorderLayout());
		this.singleSelectionMode = singleSelectionMode;
		check.setOpaque(false);
		check.setVisible(!singleSelectionMode);
		add(check, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
		setBackground(Color.white);
	}
}
