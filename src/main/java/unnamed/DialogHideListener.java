package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogHideListener implements ActionListener {
	private FontChooserDialog2 dialog;

	DialogHideListener(FontChooserDialog2 paramFontChooserDialog) {
		this.dialog = paramFontChooserDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		// The preview is refreshed before its font is read, so selectedFont holds the latest
		// choices. The dialog is only hidden, not disposed.
		FontChooserDialog2 localFontChooserDialog;
		(localFontChooserDialog = this.dialog).updatePreview();
		localFontChooserDialog.selectedFont = localFontChooserDialog.previewLabel.getFont();
		localFontChooserDialog.previewLabel.getForeground();
		localFontChooserDialog.setVisible(false);
	}
}
