/*
 * Runs a forward find in the dialog when the Enter key is released.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterSearchKeyAdapter extends KeyAdapter {
	private FindReplaceDialog dialog;

	EnterSearchKeyAdapter(FindReplaceDialog dialog) {
		this.dialog = dialog;
	}

	public final void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			FindReplaceDialog.findNext(this.dialog, true);
	}
}
