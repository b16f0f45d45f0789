package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Browse button: chooses the directory and reads the workflows and bill maps in it.
 */
final class WorkFlowImportBrowseListener implements ActionListener {
	private WorkFlowImportDialog dialog;

	WorkFlowImportBrowseListener(WorkFlowImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		WorkFlowImportDialog.browsePath(this.dialog);
	}
}
