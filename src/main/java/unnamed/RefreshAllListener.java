/*
 * Button handler that lowers the active row's level in the owning BillOptPanel's active grid. It
 * then refreshes the level buttons so they reflect the new level.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshAllListener implements ActionListener {
	private BillOptPanel owner;
	
	RefreshAllListener(BillOptPanel o) {
		owner = o;
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		owner.decreaseRowLevel(owner.activeGridIndex, owner.activeRow);
		owner.updateLevelButtons(owner.activeGridIndex, owner.activeRow);
	}
}
