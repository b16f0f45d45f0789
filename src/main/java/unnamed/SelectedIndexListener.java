/*
 * Keeps owner.activeGrid equal to the index of the selected tab each time the tabs report a state
 * change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SelectedIndexListener implements ChangeListener {
	private BillLinkedTablePanel owner;

	SelectedIndexListener(BillLinkedTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		owner.activeGrid = owner.tabs.getSelectedIndex();
	}
}
