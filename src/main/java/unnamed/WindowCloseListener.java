package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Pressing the frame's close button routes to the dialog's close().
 */
final class WindowCloseListener extends WindowAdapter {
	private FontChooserDialog2 dialog;

	WindowCloseListener(FontChooserDialog2 paramFontChooserDialog) {
		this.dialog = paramFontChooserDialog;
	}

	@Override
	public final void windowClosing(WindowEvent paramWindowEvent) {
		this.dialog.close();
	}
}
