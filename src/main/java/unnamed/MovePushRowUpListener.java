package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the selected mapping row of the push grid one row up, by moving the row above it down.
 * The first data row (1) stays where it is.
 */
final class MovePushRowUpListener implements ActionListener {
	private PushPropertyDialog dialog;

	MovePushRowUpListener(PushPropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int row = this.dialog.pushGrid.getSelectedRow();
		if (row <= 1) {
			return;
		}
		this.dialog.moveRowDown(0, row - 1);
		this.dialog.pushGrid.setSelectedRow(row - 1);
	}
}
