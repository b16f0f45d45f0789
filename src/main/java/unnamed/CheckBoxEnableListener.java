/*
 * Keeps the dialog's merge-mode combo enabled only while the "merge same" check box is selected,
 * re-evaluated on each click of the check box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckBoxEnableListener implements ActionListener {
	private CellSettingsDialog owner;

	CheckBoxEnableListener(CellSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (this.owner.mergeSameCheck.isSelected()) {
			this.owner.mergeModeCombo.setEnabled(true);
		} else {
			this.owner.mergeModeCombo.setEnabled(false);
		}
	}
}
