package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps the toolbar and update button in step with the selection, and puts the description of a
 * single selected breakpoint (for example "ValueChange:T1,F2") in the input field for editing.
 */
final class BreakPointTreeSelectionListener implements TreeSelectionListener {
	private BreakPointPanel panel;

	BreakPointTreeSelectionListener(BreakPointPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void valueChanged(TreeSelectionEvent e) {
		this.panel.updateButtonStates();
		if (this.panel.tree.getSelectionCount() != 1) {
			return;
		}
		TreePath path = this.panel.tree.getSelectionPath();
		Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (userObject instanceof AbstractConfigItem) {
			this.panel.inputField.setText(((AbstractConfigItem) userObject).getKind());
		}
	}
}
