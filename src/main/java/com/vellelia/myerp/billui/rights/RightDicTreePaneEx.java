/*
 * Dictionary right pane that records excluded items instead of granted ones. createTree is
 * overridden so the panel holds a RightDicTreeEx, and both methods here cast to that type to use
 * its excludeIDs and updateDicTreeRightEx.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.HashSet;
import java.util.Iterator;

public class RightDicTreePaneEx extends RightDicTreePane {

	private static final long serialVersionUID = 1L;

	RightDicTreePaneEx(IDictionary dict, DicTreeEventListener listenerEx) {
		super(dict, listenerEx);
	}

	@Override
	protected RightDicTree createTree(IDictionary dict, DicTreeEventListener listenerEx) {
		return new RightDicTreeEx(dict, listenerEx);
	}

	/**
	 * Rebuilds dicRightDataEx from scratch. Either all-right is set or each excluded ID is added
	 * with right value 0, and the tree's excludeIDs set is emptied afterwards in both cases.
	 */
	void fillDicRightDataEx(DicRightData dicRightDataEx) {
		dicRightDataEx.removeAll();
		if (this.noNeedSetRightCheckBox.isSelected()) {
			dicRightDataEx.setAllRight(true);
		} else {
			dicRightDataEx.setAllRight(false);
			HashSet<Integer> items = ((RightDicTreeEx) this.rightDicTree).excludeIDs;
			Iterator<Integer> it = items.iterator();
			while (it.hasNext()) {
				int id = it.next().intValue();
				dicRightDataEx.addID(id, 0);
			}
		}
		((RightDicTreeEx) this.rightDicTree).excludeIDs.clear();
	}

	/**
	 * The no-need box is only ever checked here, never cleared, and the root box is not touched.
	 */
	void updateDicTreeRightEx(DicRightData dicRightDataEx, boolean allowNoNeedPrev) {
		((RightDicTreeEx) this.rightDicTree).updateDicTreeRightEx(dicRightDataEx);
		if ((dicRightDataEx != null) && (dicRightDataEx.hasAllRight())) {
			this.noNeedSetRightCheckBox.setSelected(true);
			this.rightDicTree.setEditable(false);
			this.rightDicTree.repaint();
		}
		if (!allowNoNeedPrev)
			this.noNeedSetRightCheckBox.setEnabled(false);
	}
}
