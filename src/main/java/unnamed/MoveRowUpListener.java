/*
 * Button handler that moves the selected row of the row list dialog up one place while respecting
 * row levels, then renumbers the rows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveRowUpListener implements ActionListener {

	private RowListDialog owner;

	MoveRowUpListener(RowListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		int row = this.owner.grid.getSelectedRow();
		// Rows 0 and 1 never move, because the row above must have index 1 or more.
		if (row - 1 > 0) {
			// If the row above sits at a deeper level, the dialog moves that row's parent down and
			// the selection goes to the parent's index.
			if (this.owner.grid.getRowLevel(row - 1) > this.owner.grid.getRowLevel(row)) {
				int parentRow = this.owner.grid.getParentRowIndex(row - 1);
				this.owner.moveRowDown(parentRow);
				this.owner.grid.setSelectedRow(parentRow);
			} else if (this.owner.grid.getRowLevel(row - 1) < this.owner.grid
					.getRowLevel(row)) {
				// If the row above sits at a shallower level, a row is inserted and all cells of
				// the selected row are copied into it. The copy reads row + 1 because the
				// insertion pushed the selected row down by one; for example, with row 5 selected,
				// the values are read from row 6 and that row is then removed.
				int newRow = this.owner.grid.insertRow(row - 1, false);

				for (int column = 0; column < this.owner.grid.getModel().getColumnCount(); ++column) {
					Object value = this.owner.grid.getModel()
							.getValueAt(row + 1, column);

					this.owner.grid.setCellValue(newRow, column, value);
				}

				this.owner.grid.removeRow(row + 1);
				this.owner.grid.setSelectedRow(newRow);
				this.owner.grid.repaint();
			} else {
				// At the same level the row above is moved down, which swaps the two rows, and the
				// selection follows to row - 1.
				this.owner.moveRowDown(row - 1);
				this.owner.grid.setSelectedRow(row - 1);
			}
		}

		// Renumbering runs on every click, even when no row moved.
		this.owner.resetRowNumbers();
	}
}
