/*
 * Cancel handler that sets the dialog's changed flag to false before disposing it, so the flag
 * reads false once the dialog has closed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableCancelListener implements ActionListener {
	private TableEditDialog dialog;

	TableCancelListener(final TableEditDialog tableEditDialog) {
		this.dialog = tableEditDialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		TableEditDialog dialog = this.dialog;
		dialog.changed = false;
		dialog.dispose();
	}
}
