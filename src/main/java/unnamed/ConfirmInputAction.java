/*
 * On confirm, copies the text pane's content into the dialog's text field, then disposes the
 * dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmInputAction implements ActionListener {

	private TextEditDialog dialog;

    ConfirmInputAction(TextEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.text = dialog.textPane.getText();
		dialog.dispose();
	}
}
