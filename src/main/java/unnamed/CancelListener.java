package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel clears only confirmed and leaves formula and accepted unchanged.
 */
final class CancelListener implements ActionListener {
	private FormulaInputDialog dialog;

	CancelListener(FormulaInputDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog.confirmed = false;
		this.dialog.dispose();
	}
}
