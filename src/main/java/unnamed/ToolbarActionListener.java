/*
 * Calls OptManagerPanel.confirmSelection for the owning panel on any action, ignoring the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolbarActionListener implements ActionListener {

	private OptManagerPanel owner;
	
	ToolbarActionListener(OptManagerPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		OptManagerPanel.confirmSelection(this.owner);
	}

}
