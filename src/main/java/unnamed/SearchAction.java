/*
 * Runs a forward find in the dialog when the find button's action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchAction implements ActionListener {
	private FindReplaceDialog dialog;

	SearchAction(FindReplaceDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		FindReplaceDialog.findNext(this.dialog, true);
	}
}
