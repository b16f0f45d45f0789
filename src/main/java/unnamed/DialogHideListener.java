/*
 * On action, refreshes the dialog's preview, then stores the preview label's font as the selected
 * font and hides the dialog, so the stored font is read after the refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogHideListener implements ActionListener {
	private FontChooserDialog2 dialog;

	DialogHideListener(FontChooserDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.dialog.updatePreview();
		this.dialog.selectedFont = this.dialog.previewLabel.getFont();
		this.dialog.previewLabel.getForeground();
		this.dialog.setVisible(false);
	}
}
