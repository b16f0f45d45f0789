package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadAction implements ActionListener {
	private BillLinkedTablePanel owner;

	ReloadAction(BillLinkedTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The row is reloaded first, then its view is refreshed, so the view shows the reloaded
		// data.
		BillLinkedTablePanel.reloadRow(owner, owner.activeGrid, owner.selectedRow);
		BillLinkedTablePanel.refreshRowView(owner, owner.activeGrid, owner.selectedRow);
	}
}
