/*
 * Stateless toolbar handler: each action just calls doImport on the owning panel's main pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshViewActionListener implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	RefreshViewActionListener(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		this.panel.mainPane.doImport();
	}
}
