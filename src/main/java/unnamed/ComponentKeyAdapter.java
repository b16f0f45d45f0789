/*
 * Forwards key presses to the dialog's list navigation handler and key releases to its confirm
 * handler, passing the dialog it belongs to.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ComponentKeyAdapter extends KeyAdapter {
	private FormulaHintDialog owner;

	ComponentKeyAdapter(FormulaHintDialog dialog) {
		this.owner = dialog;
	}

	public final void keyPressed(KeyEvent event) {
		FormulaHintDialog.onListNavigationKey(this.owner, event);
	}

	public final void keyReleased(KeyEvent event) {
		FormulaHintDialog.onListConfirmKey(this.owner, event);
	}
}
