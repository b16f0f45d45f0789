package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button: closes the dialog without importing.
 */
final class WorkFlowImportCancelListener implements ActionListener {
	private WorkFlowImportDialog dialog;

	WorkFlowImportCancelListener(WorkFlowImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		WorkFlowImportDialog.closeDialog(this.dialog);
	}
}
