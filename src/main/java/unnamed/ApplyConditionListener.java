/*
 * Records an undo step that swaps the designer's current workflow for a copy of the module
 * workflow, applies that copy and closes the dialog.
 */
package unnamed;

final class ApplyConditionListener implements java.awt.event.ActionListener {

	private ConfirmImportDialog dialog;

	ApplyConditionListener(ConfirmImportDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(java.awt.event.ActionEvent e) {
		WorkFlowUndoOperation2 op = new WorkFlowUndoOperation2(this.dialog);
		op.oldWorkFlow = this.dialog.parentDesigner.workFlow;
		op.newWorkFlow = this.dialog.parentDesigner.copyModuleWorkFlow();
		// A second fresh copy is applied here, so the workflow stored in the undo step and the one
		// applied are separate copies.
		this.dialog.parentDesigner.applyWorkFlow(this.dialog.parentDesigner.copyModuleWorkFlow(), true);
		this.dialog.setVisible(false);
		this.dialog.parentDesigner.pushOperation(op);
	}
}
