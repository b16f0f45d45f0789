/*
 * Forwards any action event to the owning PrintSettingsDialog so it recomputes its field states;
 * the event itself is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseActionListener implements ActionListener {
	private PrintSettingsDialog dialog;

	LicenseActionListener(PrintSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		PrintSettingsDialog target = this.dialog;
		target.updateFieldStates();
	}
}
