/*
 * On each selection change, refreshes the panel's button states and then shows the selected config
 * item's kind in the input field.
 */
package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeSelectionHandler2 implements TreeSelectionListener {
	private BreakPointPanel owner;

	TreeSelectionHandler2(final BreakPointPanel designPane) {
		this.owner = designPane;
	}

	@Override
	public final void valueChanged(final TreeSelectionEvent e) {
		owner.updateButtonStates();
		// getPath returns the first changed path, which can be one being deselected. Its node must
		// carry an AbstractConfigItem.
		final TreePath path = e.getPath();
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		final AbstractConfigItem config = (AbstractConfigItem) node.getUserObject();
		final String kindName = config.getKind();
		owner.inputField.setText(kindName);
	}
}
