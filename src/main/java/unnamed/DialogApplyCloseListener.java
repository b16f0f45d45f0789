/*
 * Copies the dialog's current key selection into its selectedKeys field and then disposes the
 * dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogApplyCloseListener implements ActionListener {
	private FieldSelectDialog4 dialog;

	DialogApplyCloseListener(FieldSelectDialog4 dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ev) {
		// The keys are read before dispose, while the dialog's controls still hold the selection.
		this.dialog.selectedKeys = this.dialog.getSelectedKeys();
		this.dialog.dispose();
	}
}
