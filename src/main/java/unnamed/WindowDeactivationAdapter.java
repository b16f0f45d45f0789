/*
 * Passes each window deactivation to the dialog's static handler, along with the dialog this
 * adapter was created for.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowDeactivationAdapter extends WindowAdapter {
	private FormulaHintDialog owner;

	WindowDeactivationAdapter(FormulaHintDialog dialog) {
		this.owner = dialog;
	}

	public final void windowDeactivated(WindowEvent event) {
		FormulaHintDialog.onWindowDeactivated(this.owner, event);
	}
}
