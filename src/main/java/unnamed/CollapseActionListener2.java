/*
 * Stateless toolbar handler: each action just calls doNew on the owning panel's main pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CollapseActionListener2 implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	CollapseActionListener2(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		this.panel.mainPane.doNew();
	}
}
