/*
 * Action listener that disposes the AboutDialog passed to its constructor each time an action
 * event reaches it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener7 implements ActionListener {

	private AboutDialog dialog;

	CloseDialogListener7(AboutDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
