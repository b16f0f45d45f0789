package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.exception.BKException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Passes a selection change of a RightTree, with the old and the new path, to the tree.
 */
public class RightTreeValueChangedListener implements TreeSelectionListener {

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		RightTree tree = (RightTree) e.getSource();
		try {
			tree.fireRightTreeValueChanged(e.getNewLeadSelectionPath(), e.getOldLeadSelectionPath());
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}
}
