package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshAction2 implements ActionListener {
	private BillLinkedTablePanel owner;

	RefreshAction2(BillLinkedTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Uses the active grid and selected row as the owner holds them at click time.
		owner.moveRowSubtree(owner.activeGrid, owner.selectedRow);
	}
}
