package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected row of the feedback grid. The header row 0 is never removed.
 */
final class DeleteFeedbackRowListener implements ActionListener {
	private PushPropertyDialog dialog;

	DeleteFeedbackRowListener(PushPropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int row = this.dialog.feedbackGrid.getSelectedRow();
		if (row <= 0) {
			return;
		}
		this.dialog.feedbackGrid.removeRow(row);
		this.dialog.renumberRows(1);
	}
}
