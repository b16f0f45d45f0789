/*
 * Calls owner.loadOperations on opListGrid with null where SubmitTextAction passes the search
 * text.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearValueAction implements ActionListener {
	private BillLinkedTablePanel owner;

	ClearValueAction(BillLinkedTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.loadOperations(owner.opListGrid, null);
	}
}
