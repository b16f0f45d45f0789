/*
 * Passes the panel's active grid and current selected row to moveRowUp when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadListener2 implements ActionListener {
	private BillLinkedTablePanel panel;

	ReloadListener2(BillLinkedTablePanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		this.panel.moveRowUp(this.panel.activeGrid, this.panel.selectedRow);
	}
}
