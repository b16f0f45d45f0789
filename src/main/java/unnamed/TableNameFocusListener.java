package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * On focus loss the typed text becomes the editor's table name. With no editor the text is not
 * passed on.
 */
final class TableNameFocusListener implements FocusListener {
	private TextWithButtonPanel owner = null;

	TableNameFocusListener(TextWithButtonPanel panel) {
		this.owner = panel;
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
