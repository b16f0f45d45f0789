/*
 * Fills the dialog's picture-name field from chooseFile. A null result still overwrites cachedPath
 * but leaves the field's text as it was.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValueSyncListener3 implements ActionListener {
	private CellSettingsDialog owner;

	ValueSyncListener3(CellSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		this.owner.cachedPath = this.owner.chooseFile();
		if (this.owner.cachedPath != null)
			this.owner.picNameField.setText(this.owner.cachedPath);
	}
}
