package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * With dynamic rows per page the fixed row count and empty-row filling give way to the pagination
 * formula, so the field states follow the check box.
 */
final class DynamicCheckListener implements ActionListener {
	private PrintSettingsDialog dialog;

	DynamicCheckListener(PrintSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.updateFieldStates();
	}
}
