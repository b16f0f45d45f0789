package com.vellelia.myerp.billui.rights;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.tree.TreePath;

/**
 * Mouse listener of a RightTree: a press on the check box in front of a node toggles that node.
 */
public class RightTreeSelectionListener extends MouseAdapter {

	/**
	 * Width of the renderer's check box, which has no text.
	 */
	static final int CHECK_WIDTH = new JCheckBox().getPreferredSize().width;

	@Override
	public void mousePressed(MouseEvent e) {
		RightTree tree = (RightTree) e.getSource();
		TreePath path = getCheckPath(tree, e.getX(), e.getY());
		if (path != null) {
			tree.triggerCheckTreeNode(path);
		}
	}

	/**
	 * The path whose check box lies under the point, or null. Nodes show a check box only while
	 * the tree is enabled and not in single selection mode.
	 */
	static TreePath getCheckPath(RightTree tree, int x, int y) {
		if (!tree.enabled || tree.singleSelection) {
			return null;
		}
		TreePath path = tree.getPathForLocation(x, y);
		if (path == null) {
			return null;
		}
		Rectangle bounds = tree.getPathBounds(path);
		if (bounds == null || x > bounds.x + CHECK_WIDTH) {
			return null;
		}
		return path;
	}
}
