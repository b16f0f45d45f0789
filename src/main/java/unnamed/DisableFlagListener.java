/*
 * Button listener that asks the owning panel to insert a row at the grid's selection, passing
 * false as the flag.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisableFlagListener implements ActionListener {
	private BillTableDialogPanel owner;

	DisableFlagListener(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.insertRowAtSelection(false);
	}
}
