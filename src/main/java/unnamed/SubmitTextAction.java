/*
 * Reloads the owner's operation list grid keyed by the search text, trimmed first, so "  ab "
 * loads with "ab".
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SubmitTextAction implements ActionListener {
	private BillLinkedTablePanel owner;

	SubmitTextAction(BillLinkedTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String key = owner.searchField.getText().trim();
		owner.loadOperations(owner.opListGrid, key);
	}
}
