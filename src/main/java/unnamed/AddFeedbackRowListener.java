package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Appends a feedback row to the feedback grid, numbered and with the "..." condition button,
 * and selects it.
 */
final class AddFeedbackRowListener implements ActionListener {
	private PushPropertyDialog dialog;

	AddFeedbackRowListener(PushPropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int row = this.dialog.feedbackGrid.insertRow(-1, true);
		this.dialog.feedbackGrid.setCellValue(row, 6, "...");
		this.dialog.renumberRows(1);
		this.dialog.feedbackGrid.setSelectedRow(row);
		this.dialog.feedbackGrid.ensureVisibleRow(row);
	}
}
