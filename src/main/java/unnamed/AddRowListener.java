/*
 * Button handler for a row list dialog that asks the dialog to create a row and then redraws the
 * dialog's grid so the row appears.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowListener implements ActionListener {

	private RowListDialog owner;

	AddRowListener(RowListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.createNewRow();
		this.owner.grid.redraw();
	}
}
