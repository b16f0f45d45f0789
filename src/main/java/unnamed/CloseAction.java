/*
 * Closes the find and replace dialog it was built with when its action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseAction implements ActionListener {
	private FindReplaceDialog dialog;

	CloseAction(FindReplaceDialog dialog) {
		this.dialog = dialog;
	}

	// 关闭对话框
	public final void actionPerformed(ActionEvent e) {
		this.dialog.dispose();
	}
}
