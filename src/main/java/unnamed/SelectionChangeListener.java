/*
 * Routes every list selection change to the dialog's static selection handler, together with the
 * dialog this listener was created for.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionChangeListener implements ListSelectionListener {
	private FormulaHintDialog owner;

	SelectionChangeListener(FormulaHintDialog dialog) {
		this.owner = dialog;
	}

	public final void valueChanged(ListSelectionEvent event) {
		FormulaHintDialog.onListSelectionChanged(this.owner, event);
	}
}
