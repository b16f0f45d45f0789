/*
 * Button handler that removes the owning BillOptPanel's active row from its active grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetStateListener implements ActionListener {
	private BillOptPanel owner;
	
	ResetStateListener(BillOptPanel o) {
		owner = o;
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		owner.removeOptRow(owner.activeGridIndex, owner.activeRow);
	}
}
