/*
 * Hands each loss of focus to the dialog's static focus-lost handler, along with the dialog this
 * adapter belongs to.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusLostAdapter extends FocusAdapter {
	private FormulaHintDialog owner;

	FocusLostAdapter(FormulaHintDialog dialog) {
		this.owner = dialog;
	}

	public final void focusLost(FocusEvent event) {
		FormulaHintDialog.onFocusLost(this.owner, event);
	}
}
