/*
 * Mouse listener for the owner's tree that reacts only to left-button double-clicks; the other
 * mouse events are ignored.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class TreeDoubleClickListener3 implements MouseListener {
	private BillTableTreePane owner;

	TreeDoubleClickListener3(BillTableTreePane owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (e.getClickCount() == 2) {
				Point p = e.getPoint();
				TreePath selPath = this.owner.tree.getSelectionPath();
				TreePath selRow = this.owner.tree.getPathForLocation(p.x, p.y);
				// The click must land on a row and some row must be selected. The table passed on,
				// however, comes from the selection path and not from the clicked row.
				if (selRow != null && selPath != null) {
					BillTableTreePane pane = this.owner;
					// With autoSelect off, double-clicks are ignored.
					if (pane.autoSelect) {
						BillMetaTable metaTable = BillTableTreePane.getTable(selPath);
						if (pane.listener != null) {
							pane.listener.fireItemDblClick(metaTable);
						}
					}

				}
			}
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mousePressed(MouseEvent e) {
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
	}
}
