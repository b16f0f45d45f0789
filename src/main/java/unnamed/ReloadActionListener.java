/*
 * Stateless toolbar handler: each action just calls openMgtDesign on the owning panel's main pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionListener implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	ReloadActionListener(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		this.panel.mainPane.openMgtDesign();
	}
}
