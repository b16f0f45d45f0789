/*
 * Removes the selected feed-back row, then renumbers the dialog's rows starting from 1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RowRemoveListener implements ActionListener {
	private MapRelationDialog dialog;

	RowRemoveListener(MapRelationDialog md) {
		dialog = md;
	}

	public final void actionPerformed(ActionEvent e) {
		int r = dialog.feedBackGrid.getSelectedRow();
		dialog.feedBackGrid.removeRow(r);
		dialog.renumberRows(1);
	}

}
