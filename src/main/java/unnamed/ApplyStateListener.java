/*
 * Button handler that tells the owning BillOptPanel to move its active row up within the active
 * grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyStateListener implements ActionListener {
	private BillOptPanel owner;
	
	ApplyStateListener(BillOptPanel o) {
		owner = o;
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		owner.moveOptRowUp(owner.activeGridIndex, owner.activeRow);
	}
}
