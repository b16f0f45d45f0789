/*
 * Handles the delete action of the breakpoint panel. For each selected tree node it removes the
 * node's breakpoint from the shared BreakPoints instance, then clears those paths from the tree
 * selection.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class BreakPointDeleteListener implements ActionListener {
	
	private BreakPointPanel panel;
	
	BreakPointDeleteListener(BreakPointPanel panel){
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		TreePath[] treePaths = this.panel.tree.getSelectionPaths();
		for(TreePath treePath:treePaths){
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
			// Each selected node's user object must be an AbstractConfigItem, or this cast throws
			// ClassCastException.
			AbstractConfigItem breakPoint = (AbstractConfigItem)treeNode.getUserObject();
			try {
				//删除断点.
				BreakPoints.getInstance().removeBreakPoint(breakPoint);
			} catch (Throwable ex) {
				// A failed removal is printed, and the loop goes on with the next selected path.
				ex.printStackTrace();
			}
		}
		// Only the selection is cleared here; this method removes no nodes from the tree.
		this.panel.tree.removeSelectionPaths(treePaths);
	}

}
