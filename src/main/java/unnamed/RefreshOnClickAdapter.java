/*
 * Any mouse click, whatever the button or click count, calls the owner dialog's
 * onDictSelectionChanged.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RefreshOnClickAdapter extends MouseAdapter {
	private ParticipatorDialog owner;
	
	RefreshOnClickAdapter(ParticipatorDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void mouseClicked(MouseEvent event) {
		owner.onDictSelectionChanged();
	}
}
