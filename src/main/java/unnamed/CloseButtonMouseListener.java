package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the close button closes the error dialog, as a key press on it does.
 */
final class CloseButtonMouseListener extends MouseAdapter {
	/** 错误对话框句柄 */
	private ErrorDialog dialog = null;

	CloseButtonMouseListener(ErrorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		dialog.removeAll();
		dialog.dispose();
	}
}
