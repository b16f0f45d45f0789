/*
 * Cancel button handler for BillPanelPropDialog: it marks the dialog as not confirmed by setting
 * its enabled flag to false, then disposes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelDialogListener4 implements ActionListener {

	private BillPanelPropDialog dialog;

	CancelDialogListener4(BillPanelPropDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		this.dialog.enabled = Boolean.valueOf(false);
		this.dialog.dispose();
	}
}
