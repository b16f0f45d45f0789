package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Pressing the frame's close button routes to the dialog's close(), or to confirm() of a
 * DialogAction.
 */
public final class WindowCloseListener extends WindowAdapter {
	private FontChooserDialog2 dialog;
	private DialogAction action;

	WindowCloseListener(FontChooserDialog2 dialog) {
		this.dialog = dialog;
	}

	public WindowCloseListener(DialogAction action) {
		this.action = action;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		if (this.dialog == null) {
			this.action.confirm();
			return;
		}
		this.dialog.close();
	}
}
