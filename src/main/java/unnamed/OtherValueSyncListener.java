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
		CellSettingsDialog self = this.owner;

		// cachedText is always overwritten, even with null. The field only changes for a non-null
		// result.
		self.cachedText = self.chooseFile();
		if (self.cachedText != null)
			self.backImageField.setText(self.cachedText);
	}
}
