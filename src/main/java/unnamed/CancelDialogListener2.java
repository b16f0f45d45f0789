/*
 * Cancel handler for SaveReportDialog that sets the path and all three result fields to null and
 * then disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelDialogListener2 implements ActionListener {
	private SaveReportDialog dialog;
	
	CancelDialogListener2(SaveReportDialog gp) {
		this.dialog = gp;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		this.dialog.path = null;
		this.dialog.resultCode = null;
		this.dialog.resultName = null;
		this.dialog.resultType = null;
		this.dialog.dispose();
	}
}
