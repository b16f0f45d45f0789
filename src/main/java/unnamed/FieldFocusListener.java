/*
 * When the text field loses focus after an edit, applies its text as the ruler's row count and
 * clears the flag so the next focus loss does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FieldFocusListener implements FocusListener {
	@Override
	public final void focusLost(FocusEvent evt) {
		if (this.owner.modified) {
			this.owner.ruler.applyRowCount(this.owner.getText());
			this.owner.modified = false; } }

	@Override
	public final void focusGained(FocusEvent evt) {}

	private ListenedTextField owner;

	FieldFocusListener(ListenedTextField field) {
		this.owner = field;
	}
}
