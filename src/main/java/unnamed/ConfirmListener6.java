/*
 * Closes the title property dialog as confirmed by setting its accepted flag to true before
 * disposing it, so the flag is set when the dialog closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener6 implements ActionListener {
	private TitlePropertyDialog dialog;

	ConfirmListener6(TitlePropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		this.dialog.accepted = true;
		this.dialog.dispose();
	}
}
