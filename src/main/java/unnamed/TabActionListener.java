/*
 * When the third tab is selected, adds an operation to the panel. The operation type depends on
 * which operation tab is selected, and the last active row for that type is passed along.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TabActionListener implements ActionListener {
	private BillLinkedTablePanel panel;

	TabActionListener(BillLinkedTablePanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		if (this.panel.tabs.getSelectedIndex() == 2) {
			// Operation tab 0 maps to type 2, and any other tab maps to type 3.
			int opType = this.panel.operationTabs.getSelectedIndex() == 0 ? 2 : 3;
			// The row index stays -1 when no active row has been recorded for this type.
			int rowIndex = -1;
			if (this.panel.activeRows.containsKey(Integer.valueOf(opType))) {
				rowIndex = ((Integer) this.panel.activeRows.get(Integer.valueOf(opType))).intValue();
			}

			this.panel.addOperation(opType, rowIndex, this.panel.activeGrid, this.panel.selectedRow);
		}
	}
}
