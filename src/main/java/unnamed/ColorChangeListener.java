/*
 * Keeps the dialog's preview label in the colour chooser's current colour, recolouring and
 * repainting it on every chooser change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ColorChangeListener implements ChangeListener {
	private FontChooserDialog2 dialog;

	ColorChangeListener(FontChooserDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void stateChanged(ChangeEvent event) {
		this.dialog.previewLabel.setForeground(this.dialog.colorChooser.getColor());
		this.dialog.previewLabel.repaint();
	}
}
