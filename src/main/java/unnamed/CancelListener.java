package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel clears only confirmed and leaves formula and accepted unchanged. A RowListDialog is only
 * closed, keeping its initial items.
 */
final class CancelListener implements ActionListener {
	private FormulaInputDialog dialog;
	private RowListDialog rowListDialog;

	CancelListener(FormulaInputDialog dialog) {
		this.dialog = dialog;
	}

	CancelListener(RowListDialog dialog) {
		this.rowListDialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		if (this.dialog == null) {
			this.rowListDialog.dispose();
			return;
		}
		this.dialog.confirmDialog = false;
		this.dialog.dispose();
	}
}
