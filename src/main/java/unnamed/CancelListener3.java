/*
 * Cancels the table-name dialog: sets lastSelectedIndex to -1 instead of a combo index, then
 * disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener3 implements ActionListener {
	private TableNameDialog owner;

	CancelListener3(TableNameDialog dialog) {
		this.owner = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		this.owner.lastSelectedIndex = -1;
		this.owner.dispose();
	}
}
