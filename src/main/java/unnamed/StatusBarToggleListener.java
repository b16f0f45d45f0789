/*
 * Keeps the owning pane's grid count panel visible exactly while its use-grid-count check box is
 * selected, updating on each action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StatusBarToggleListener implements ActionListener {
	private BillGridPropPane owner;

	StatusBarToggleListener(BillGridPropPane pane) {
		owner = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.gridCountPanel.setVisible(owner.useGridCountCheck.isSelected());
	}
}
