package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the dialog with no tables chosen (tables is null).
 */
final class CancelActionListener2 implements ActionListener {
	private BillSelectDialog3 dialog;

	CancelActionListener2(BillSelectDialog3 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.tables = null;
		this.dialog.dispose();
	}
}
