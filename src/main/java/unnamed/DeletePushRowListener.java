package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected mapping row of the push grid. The header row 0 is never removed.
 */
final class DeletePushRowListener implements ActionListener {
	private PushPropertyDialog dialog;

	DeletePushRowListener(PushPropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int row = this.dialog.pushGrid.getSelectedRow();
		if (row <= 0) {
			return;
		}
		this.dialog.pushGrid.removeRow(row);
		this.dialog.renumberRows(0);
	}
}
