/*
 * Keeps the find buttons in step with the search text on each key release, and runs a forward find
 * on Enter.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SearchFieldKeyAdapter extends KeyAdapter {
	private FindReplaceDialog dialog;

	SearchFieldKeyAdapter(FindReplaceDialog dialog) {
		this.dialog = dialog;
	}

	public final void keyReleased(KeyEvent e) {
		if (this.dialog.findField.getText().length() > 0) {
			this.dialog.findButton.setEnabled(true);
			this.dialog.replaceAllButton.setEnabled(true);
		} else {
			this.dialog.findButton.setEnabled(false);
			// The replace button is only disabled here; a non-empty field does not enable it
			// again.
			this.dialog.replaceButton.setEnabled(false);
			this.dialog.replaceAllButton.setEnabled(false);
		}

		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			FindReplaceDialog.findNext(this.dialog, true);
	}
}
