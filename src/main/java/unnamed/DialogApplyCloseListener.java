package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogApplyCloseListener implements ActionListener {
	private FieldSelectDialog4 dialog;

	DialogApplyCloseListener(FieldSelectDialog4 dialog) {
		this.dialog = dialog;
	}

	/**
	 * The keys are read and stored in selectedKeys before dispose, and that field keeps them after
	 * the dialog closes.
	 */
	public final void actionPerformed(ActionEvent ev) {
		FieldSelectDialog4 dialog = this.dialog;
		FieldSelectDialog4 dialog2 = dialog;
		dialog = this.dialog;
		FieldSelectDialog4 dialog5 = dialog;
		dialog2.selectedKeys = dialog5.getSelectedKeys();
		dialog5.dispose();
	}
}
