/*
 * Confirm button handler for BillPanelPropDialog: it sets the enabled flag to true and disposes
 * the dialog only when the property pane's check passes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmDialogListener2 implements ActionListener {

	private BillPanelPropDialog dialog;

	ConfirmDialogListener2(BillPanelPropDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// When the check fails, the dialog stays open so the values can be corrected.
		if (this.dialog.propPane.checkProperties()) {
			this.dialog.enabled = Boolean.valueOf(true);
			this.dialog.dispose();
		}
	}
}
