/*
 * Runs the panel's searchNext each time the confirm button's action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmButtonAction implements ActionListener {
	private SubOptPanel dialog;

	ConfirmButtonAction(SubOptPanel dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		this.dialog.searchNext();
	}
}
