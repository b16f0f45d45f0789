package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ColorChangeListener implements ChangeListener {
	private FontChooserDialog2 dialog;

	ColorChangeListener(FontChooserDialog2 paramFontChooserDialog) {
		this.dialog = paramFontChooserDialog;
	}

	@Override
	public final void stateChanged(ChangeEvent paramChangeEvent) {
		// Each colour chooser change goes straight to the preview label's foreground, followed by
		// a repaint.
		FontChooserDialog2 localFontChooserDialog;
		(localFontChooserDialog = this.dialog).previewLabel.setForeground(localFontChooserDialog.colorChooser.getColor());
		localFontChooserDialog.previewLabel.repaint();
	}
}
