/*
 * On a single press over a tree row, stores the tree's selection as the initial path, updates the
 * owner's current item and notifies it of the node change, then keeps that path as the last
 * selection; presses outside any row are ignored, as are multi-clicks.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TreeSelectionMouseListener extends MouseAdapter {

	private BillMenuTree owner;

	TreeSelectionMouseListener(BillMenuTree owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		int rowindex = this.owner.menuTree.getRowForLocation(e.getX(), e.getY());
		this.owner.menuTree.getPathForLocation(e.getX(), e.getY());
		if ((rowindex != -1) && (e.getClickCount() == 1)) {
			this.owner.initialPath = this.owner.menuTree.getSelectionPath();
			this.owner.updateCurrentItem();
			this.owner.notifyNodeChanged();
			this.owner.lastSelectionPath = this.owner.initialPath;
		}
	}
}
