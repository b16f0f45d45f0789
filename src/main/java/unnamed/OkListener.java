/*
 * OK handler for FormulaInputDialog: it marks the dialog confirmed, copies the checkbox state into
 * formulaPass and the text field into formula, then disposes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener {
	private FormulaInputDialog dialog;

	OkListener(FormulaInputDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog.confirmDialog = true;
		this.dialog.formulaPass = this.dialog.chkBoxStretch.isSelected();
		this.dialog.formula = this.dialog.txtFormula.getText();
		this.dialog.dispose();
	}
}
