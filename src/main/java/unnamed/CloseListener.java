/*
 * Button listener that marks the owning option dialog as confirmed and disposes it, so code
 * reading the dialog afterwards sees the choice.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
	private UiOptionSelectDialog dialog = null;

	CloseListener(UiOptionSelectDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ae) {
		this.dialog.confirmed = true;
		this.dialog.dispose();
	}
}
