package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Import button: imports the checked workflows and bill maps.
 */
final class WorkFlowImportConfirmListener implements ActionListener {
	private WorkFlowImportDialog dialog;

	WorkFlowImportConfirmListener(WorkFlowImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		WorkFlowImportDialog.importWorkFlows(this.dialog);
	}
}
