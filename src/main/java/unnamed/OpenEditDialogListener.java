package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * 打开对话框并重新选中所选的节点.
 */
final class OpenEditDialogListener implements ActionListener {

	/** The outer. */
	private PlanModelPanel outer;

	/**
	 * Instantiates a new open edits the dialog listener.
	 *
	 * @param outer the outer
	 */
	OpenEditDialogListener(final PlanModelPanel outer) {
		this.outer = outer;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		PlanModelPanel panel = this.outer;
		Window window = SwingUtilities.getWindowAncestor(panel);
		// The dialog is owned by the window that contains this panel.
		DeleteGraphDialog dialog = new DeleteGraphDialog(window,
				panel.modelScroll, panel.dependencyTree);
		dialog.setVisible(true);
		// After the dialog, the side panel re-selects the node matching the tree's last selected
		// component, if the tree has one.
		Object selected = panel.dependencyTree.getTree()
				.getLastSelectedPathComponent();
		if (selected != null) {
			panel.sidePanel.selectNode(panel.sidePanel
					.findNode(selected.toString()));
		}
		panel.selectButton.requestFocus();
	}
}
