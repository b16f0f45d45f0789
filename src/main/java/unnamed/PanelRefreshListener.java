/*
 * Button handler that tells the owning BillOptPanel to move the block around its active row within
 * the active grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelRefreshListener implements ActionListener {
	private BillOptPanel owner;
	
	PanelRefreshListener(BillOptPanel o) {
		owner = o;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		owner.moveRowBlock(owner.activeGridIndex, owner.activeRow);
	}
}
