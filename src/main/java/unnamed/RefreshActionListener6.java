/*
 * Stateless toolbar handler: each action just calls doDelete on the owning panel's main pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener6 implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	RefreshActionListener6(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		this.panel.mainPane.doDelete();
	}
}
