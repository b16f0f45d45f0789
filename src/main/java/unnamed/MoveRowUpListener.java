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

		RowListDialog dialog = this.owner;
		int row = this.owner.grid.getSelectedRow();
		// Only rows from 2 upward move. Rows 0 and 1 are never moved up.
		if (row - 1 > 0) {
			// Row above is deeper: its parent row moves down instead, and that parent's index
			// becomes selected.
			if (dialog.grid.getRowLevel(row - 1) > dialog.grid.getRowLevel(row)) {
				int parentRow = dialog.grid.getParentRowIndex(row - 1);
				dialog.moveRowDown(parentRow);
				dialog.grid.setSelectedRow(parentRow);
			} else if (dialog.grid.getRowLevel(row - 1) < dialog.grid
					.getRowLevel(row)) {
				// Row above is shallower: copy this row into a row inserted at row - 1. The
				// original then sits at row + 1 and is removed.
				int newRow = dialog.grid.insertRow(row - 1, false);

				for (int column = 0; column < dialog.grid.getModel().getColumnCount(); ++column) {
					Object value = dialog.grid.getModel()
							.getValueAt(row + 1, column);

					dialog.grid.setCellValue(newRow, column, value);
				}

				dialog.grid.removeRow(row + 1);
				dialog.grid.setSelectedRow(newRow);
				dialog.grid.repaint();
			} else {
				dialog.moveRowDown(row - 1);
				dialog.grid.setSelectedRow(row - 1);
			}
		}

		// Renumbering runs even when nothing moved.
		this.owner.resetRowNumbers();
	}
}
