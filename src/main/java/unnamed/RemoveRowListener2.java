/*
 * Button handler that deletes the selected grid row of the row list dialog, then renumbers and
 * redraws the grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveRowListener2 implements ActionListener {

	private RowListDialog owner;

	RemoveRowListener2(RowListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		int selectedRow;
		// Selected indexes of 0 or below leave the grid unchanged, so the first row cannot be
		// removed here.
		if ((selectedRow = this.owner.grid.getSelectedRow()) > 0) {
			this.owner.grid.removeRow(selectedRow);
			this.owner.resetRowNumbers();
			this.owner.grid.redraw();
		}
	}
}
