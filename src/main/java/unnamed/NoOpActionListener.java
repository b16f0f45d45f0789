/*
 * Action listener whose handler ignores every event, so its control does nothing when triggered.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpActionListener
		implements ActionListener {
	private BillDesignToolBarPanel panel;

	NoOpActionListener(BillDesignToolBarPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
	}
}
