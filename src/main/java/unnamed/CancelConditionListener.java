/*
 * Hides the import confirmation dialog and makes no change to the workflow.
 */
package unnamed;

final class CancelConditionListener implements java.awt.event.ActionListener {

	private ConfirmImportDialog dialog;
	
	CancelConditionListener(ConfirmImportDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		this.dialog.setVisible(false);
	}
}
