/*
 * Reinitialises the main pane's workflow and rebuilds the toolbar only when that call reports
 * success.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearAndRefreshAction implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	ClearAndRefreshAction(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		if (this.panel.mainPane.initWorkflow()) {
			// Old buttons are removed before addButtons so they aren't doubled; repaint then shows
			// the new set.
			this.panel.toolBar.removeAll();
			this.panel.addButtons();
			this.panel.toolBar.repaint();
		}
	}
}
