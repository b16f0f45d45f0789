/*
 * Hides the formula dialog when the action fires and leaves its field contents as they are.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener4 implements ActionListener {

	private FormulaDialog dialog;
	
	HideDialogListener4(FormulaDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		this.dialog.setVisible(false);
	}
	
}
