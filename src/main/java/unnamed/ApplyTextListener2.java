package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyTextListener2 implements ActionListener {
	private FieldSettingDialog dialog;

	ApplyTextListener2(FieldSettingDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// An undoable edit is posted only when the text changed. oldValue must be read before
		// statusLabel.value is overwritten. The dialog hides either way.
		if (!this.dialog.statusLabel.value.equals(this.dialog.valueField.getText())) {
			ValueChangeOperation edit = new ValueChangeOperation(this.dialog);
			edit.oldValue = this.dialog.statusLabel.value;
			edit.newValue = this.dialog.valueField.getText();
			this.dialog.statusLabel.value = this.dialog.valueField.getText();
			this.dialog.statusLabel.postEdit(edit);
		}
		this.dialog.setVisible(false);
	}
	
}
