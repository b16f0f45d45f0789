package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LinkedTableReloadAction implements ActionListener {
	private BillLinkedTablePanel owner;

	LinkedTableReloadAction(BillLinkedTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The row is reloaded first, then its view is refreshed, so the view shows the reloaded
		// data.
		owner.promoteRow(owner.activeGrid, owner.selectedRow);
		owner.updateLevelButtons(owner.activeGrid, owner.selectedRow);
	}
}
