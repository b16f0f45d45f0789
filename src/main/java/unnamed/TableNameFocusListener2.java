/*
 * Copies the owner's text field into its editor's table name whenever the field loses focus, and
 * does nothing when no editor is attached.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class TableNameFocusListener2 implements FocusListener {
	private ListPickerField owner = null;

	TableNameFocusListener2(ListPickerField mw) {
		this.owner = mw;
	}

	@Override
	public final void focusGained(FocusEvent event) {
	}

	@Override
	public final void focusLost(FocusEvent event) {
		if (this.owner.editor != null) {
			this.owner.editor.setTableName(this.owner.textField.getText());
		}

	}
}
