/*
 * On any action, opens batch editing on the toolbar panel's mainPane; the event itself is not
 * inspected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener
		implements ActionListener {
	private BillDesignToolBarPanel panel;

	ResetActionListener(BillDesignToolBarPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		this.panel.mainPane.openBatchEdit();
	}
}
