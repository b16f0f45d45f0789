/*
 * Closes the title property dialog as cancelled by setting its accepted flag to false and then
 * disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener9 implements ActionListener {
	private TitlePropertyDialog dialog;

	CancelListener9(TitlePropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		this.dialog.accepted = false;
		this.dialog.dispose();
	}
}
