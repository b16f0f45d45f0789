/*
 * When a drag gesture is recognized on the tree, this records the selected node as the panel's
 * pendingNode, gives the drop handler the panel's command map, and starts a move drag carrying
 * that node.
 */
package unnamed;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeDragListener implements DragGestureListener {
	private BillMenuTree panel;

	TreeDragListener(BillMenuTree menuTree) {
		this.panel = menuTree;
	}

	@Override
	public final void dragGestureRecognized(DragGestureEvent event) {
		JTree tree;
		TreePath path;
		// With no selection nothing happens, and pendingNode keeps its earlier value.
		if ((path = (tree = (JTree) event.getComponent())
				.getSelectionPath()) != null) {
			this.panel.pendingNode = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			if (this.panel.pendingNode != null) {
				NodeTransferable transfer = new NodeTransferable(
						this.panel.pendingNode);
				MenuTreeDropListener dropTarget = this.panel.dropHandler;
				HashMapKeyIgnoreCase commands = this.panel.commandsBySubSys;
				// hand the command map to the drop handler before the drag starts
				dropTarget.commandsBySubSys = commands;
				// The drag begins with the standard move cursor.
				event.startDrag(DragSource.DefaultMoveDrop, transfer,
						new MenuTreeDragListener(this.panel));
			}
		}
	}
}
