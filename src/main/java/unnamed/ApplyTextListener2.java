/*
 * Commits the dialog's edited text as the designer's status field key and hides the dialog. A
 * change is recorded as a ValueChangeOperation holding the old and new values and pushed onto the
 * designer; unchanged text only hides the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyTextListener2 implements ActionListener {
	private FormulaDialog dialog;

	ApplyTextListener2(FormulaDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		if (!this.dialog.designer.statusFieldKey.equals(this.dialog.valueField.getText())) {
			ValueChangeOperation edit = new ValueChangeOperation(this.dialog);
			// oldValue has to be read here, because the next lines overwrite statusFieldKey.
			edit.oldValue = this.dialog.designer.statusFieldKey;
			edit.newValue = this.dialog.valueField.getText();
			this.dialog.designer.statusFieldKey = this.dialog.valueField.getText();
			this.dialog.designer.pushOperation(edit);
		}
		this.dialog.setVisible(false);
	}
	
}
