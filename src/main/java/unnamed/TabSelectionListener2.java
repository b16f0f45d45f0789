/*
 * Tab change handler that stops option editing when leaving tab index 7, then records the newly
 * selected tab index on the owner.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabSelectionListener2 implements ChangeListener {
	private BillOptPanel owner;
	
	TabSelectionListener2(BillOptPanel o) {
		owner = o;
	}
	
	@Override
	public final void stateChanged(ChangeEvent changeEvent) {
		// selectedIndex still holds the previous tab at this point, so the check applies to the
		// tab being left.
		if (owner.selectedIndex == 7) {
			owner.optManager.stopEditing();
		}
		owner.selectedIndex = owner.tabbedPane.getSelectedIndex();
	}
}
