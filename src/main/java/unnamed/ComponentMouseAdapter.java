/*
 * Passes each mouse click to the dialog's static list click handler, together with the dialog this
 * adapter was built for.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ComponentMouseAdapter extends MouseAdapter {
	private FormulaHintDialog owner;

	ComponentMouseAdapter(FormulaHintDialog dialog) {
		this.owner = dialog;
	}

	public final void mouseClicked(MouseEvent event) {
		FormulaHintDialog.onListMouseClicked(this.owner, event);
	}
}
