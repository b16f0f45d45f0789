package com.vellelia.myerp.billui.rights;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Shows a hand cursor while the mouse is over a node's check box in a RightTree.
 */
public class RightMouseMotionListener extends MouseMotionAdapter {

	@Override
	public void mouseMoved(MouseEvent e) {
		RightTree tree = (RightTree) e.getSource();
		if (RightTreeSelectionListener.getCheckPath(tree, e.getX(), e.getY()) != null) {
			tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			tree.setCursor(Cursor.getDefaultCursor());
		}
	}
}
