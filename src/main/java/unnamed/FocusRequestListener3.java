/*
 * Focus listener that forwards focus from the combo box itself to the editor component of its UI;
 * losing focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusRequestListener3 implements FocusListener {
	private AutoSearchCombo host;

	FocusRequestListener3(AutoSearchCombo combo) {
		this.host = combo;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		// Focus events raised by any other component are ignored.
		if (e.getSource() == this.host) {
			this.host.comboUi.getEditor().requestFocus();
		}
	}

	@Override
	public final void focusLost(FocusEvent e) {
	}
}
