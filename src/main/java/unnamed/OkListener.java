package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK button of FormulaInputDialog. It stores confirmation, stretch box state and formula text
 * before disposing, so they can be read after the dialog closes.
 */
final class OkListener implements ActionListener {
	private FormulaInputDialog dialog;

	OkListener(FormulaInputDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog.confirmed = true;
		this.dialog.accepted = this.dialog.stretchBox.isSelected();
		this.dialog.formula = this.dialog.formulaField.getText();
		this.dialog.dispose();
	}
}
