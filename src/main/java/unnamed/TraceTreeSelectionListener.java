/*
 * Passes debug tree selection changes on to trace nodes: the previously selected node is told to
 * unselect and the new one to select. The owner's toolbar is then updated for the new node, or
 * given null when the node holds no trace node.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TraceTreeSelectionListener implements TreeSelectionListener {
	private DebugTreePanel owner;
	
	TraceTreeSelectionListener(DebugTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void valueChanged(TreeSelectionEvent e) {
		// Events are handled only while the owner's reloading flag is true, and are ignored
		// otherwise.
		if (!this.owner.reloading) {
			return;
		}
		TreePath oldSelPath = e.getOldLeadSelectionPath();
		DefaultMutableTreeNode node;
		if (oldSelPath != null) {
			node = (DefaultMutableTreeNode)oldSelPath.getLastPathComponent();
			Object o = node.getUserObject();
			if ((o instanceof ITraceNode)) {
				// A failure in unSelect is printed and does not stop the new node from being
				// selected.
				try {
					((ITraceNode)o).unSelect();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}
		node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
		Object o = node.getUserObject();
		if ((o instanceof ITraceNode)) {
			try {
				((ITraceNode)o).select();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			this.owner.updateToolbarState((ITraceNode)o);
		} else {
			this.owner.updateToolbarState(null);
		}
	}
}
