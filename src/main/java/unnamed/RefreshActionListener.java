/*
 * On any action, opens the opt config design on the toolbar panel's mainPane, without reading the
 * event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener
		implements ActionListener {
	private BillDesignToolBarPanel panel;

	RefreshActionListener(BillDesignToolBarPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		this.panel.mainPane.openOptConfigDesign();
	}
}
