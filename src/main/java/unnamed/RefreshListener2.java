/*
 * Asks the panel to remove the operation at its selected row in the active grid. Both values are
 * read when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener2 implements ActionListener {
	private BillLinkedTablePanel panel;

	RefreshListener2(BillLinkedTablePanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		this.panel.removeOperation(this.panel.activeGrid, this.panel.selectedRow);
	}
}
