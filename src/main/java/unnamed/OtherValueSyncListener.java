/*
 * Fills the dialog's background-image field from chooseFile. A null result, as on cancel, still
 * overwrites cachedText but leaves the field's text as it was.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OtherValueSyncListener implements ActionListener {
	private CellSettingsDialog owner;

	OtherValueSyncListener(CellSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.cachedText = this.owner.chooseFile();
		if (this.owner.cachedText != null)
			this.owner.backImageField.setText(this.owner.cachedText);
	}
}
