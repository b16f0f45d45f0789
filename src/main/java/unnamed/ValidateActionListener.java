package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValidateActionListener implements ActionListener {
	private BillDesignToolBarPanel panel = null;

	ValidateActionListener(BillDesignToolBarPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		// Toolbar handler with no state of its own. The 业务流程 button opens the main pane's
		// push design.
		this.panel.mainPane.openPushDesign();
	}
}
