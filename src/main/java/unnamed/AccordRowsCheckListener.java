package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enables the row condition formula only while "print rows matching the condition" is checked.
 */
final class AccordRowsCheckListener implements ActionListener {
	private PrintSettingsDialog dialog;

	AccordRowsCheckListener(PrintSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.updateFieldStates();
	}
}
