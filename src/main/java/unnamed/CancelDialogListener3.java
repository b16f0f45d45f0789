/*
 * Action listener that clears the owning panel's dirty flag and then disposes its dialog, the
 * opposite of the confirm listener, which sets dirty to true before closing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelDialogListener3 implements ActionListener {
	private BillTableDialogPanel owner;

	CancelDialogListener3(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillTableDialogPanel panel;
		BillTableDialogPanel panel2 = panel = this.owner;
		panel.dirty = false;
		panel2.dialog.dispose();
	}
}
