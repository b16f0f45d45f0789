/*
 * Forwards tree selection changes to the owner's listener as fireItemChanged. The table passed is
 * resolved from the event's path, and this happens only while the owner's autoSelect is set.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

final class TreeSelectionHandler implements TreeSelectionListener {
	private BillTableTreePane owner;

	TreeSelectionHandler(BillTableTreePane owner) {
		this.owner = owner;
	}

	@Override
	public final void valueChanged(TreeSelectionEvent e) {
		BillTableTreePane pane = this.owner;
		TreePath p = e.getPath();
		if (pane.autoSelect) {
			BillMetaTable metaTable = BillTableTreePane.getTable(p);
			if (pane.listener != null) {
				pane.listener.fireItemChanged(metaTable);
			}
		}

	}
}
