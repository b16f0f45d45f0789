/*
 * Cancel handler for the padding dialog: disposes it without reading the fields, so no padding
 * command runs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener5 implements ActionListener {
	private CellPaddingDialog dialog;

	DialogCloseListener5(CellPaddingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.dispose();
	}
}
