/*
 * Every list selection event, including those sent while the selection is still adjusting, calls
 * the owner's onDictSelectionChanged.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RefreshOnSelectionListener implements ListSelectionListener {
	private ParticipatorDialog owner;
	
	RefreshOnSelectionListener(ParticipatorDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent event) {
		owner.onDictSelectionChanged();
	}
}
