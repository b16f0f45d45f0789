/*
 * Button listener that asks the owning panel to insert a row at the grid's selection, passing true
 * as the flag.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableFlagListener implements ActionListener {
	private BillTableDialogPanel owner;

	EnableFlagListener(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.insertRowAtSelection(true);
	}
}
