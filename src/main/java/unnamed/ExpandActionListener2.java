/*
 * Stateless toolbar handler: each action just calls doClone on the owning panel's main pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExpandActionListener2 implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	ExpandActionListener2(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		this.panel.mainPane.doClone();
	}
}
