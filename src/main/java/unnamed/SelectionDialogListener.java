/*
 * Opens a BatchCreateStep1Dialog for the panel's current diagram, parented to the panel's window,
 * and returns focus to the select button once setVisible returns.
 */
package unnamed;

final class SelectionDialogListener implements java.awt.event.ActionListener {

	SelectionDialogListener(PlanModelPanel owner) {
		this.owner = owner;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		java.awt.Window parent = javax.swing.SwingUtilities.getWindowAncestor(owner);
		BatchCreateStep1Dialog dialog = new BatchCreateStep1Dialog(parent,owner.dependencyTree.getDiagramPanel());
		dialog.setVisible(true);
		owner.selectButton.requestFocus();
	}

	private PlanModelPanel owner;
}
