package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Appends a mapping row to the push grid, numbered and with the "..." formula button, and
 * selects it.
 */
final class AddPushRowListener implements ActionListener {
	private PushPropertyDialog dialog;

	AddPushRowListener(PushPropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int row = this.dialog.pushGrid.insertRow(-1, true);
		this.dialog.pushGrid.setCellValue(row, 2, "...");
		this.dialog.renumberRows(0);
		this.dialog.pushGrid.setSelectedRow(row);
		this.dialog.pushGrid.ensureVisibleRow(row);
	}
}
