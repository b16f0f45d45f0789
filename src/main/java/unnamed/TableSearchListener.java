/*
 * The search action of a FieldSelectDialog4. It finds a grid row whose column 2 or column 3 text
 * contains the keyword, then selects that row, scrolls it into view and redraws the grid.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableSearchListener implements ActionListener {
	private FieldSelectDialog4 dialog;

	TableSearchListener(FieldSelectDialog4 dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ev) {
		FieldSelectDialog4 dialog = this.dialog;
		String keyword;
		// An empty keyword does nothing.
		if (!(keyword = dialog.searchField.getText()).isEmpty()) {
			int rowCount = dialog.grid.getRowCount();
			int foundRow = -1;
			// Both scans start at row 1, so row 0 is never matched; indexOf makes the match a
			// case-sensitive substring test.
			int i = 1;

			String tableKey;
			while (i < rowCount && (tableKey = VariantConvertor
					.toString(dialog.grid.getModel().getValueAt(i, 2))).indexOf(keyword) < 0) {
				++i;
			}
			if (i < rowCount) {
				foundRow = i;
			}

			// a match in column 3 takes precedence over one in column 2
			for (i = 1; i < rowCount && (tableKey = VariantConvertor
					.toString(dialog.grid.getModel().getValueAt(i, 3))).indexOf(keyword) < 0; ++i) {
				;
			}
			if (i < rowCount) {
				foundRow = i;
			}

			// With no match, the current selection is left as it is.
			if (foundRow != -1) {
				dialog.grid.setSelectedRow(foundRow);
				dialog.grid.ensureVisible(foundRow, 0);
				dialog.grid.redraw();
			}

		}
	}
}
