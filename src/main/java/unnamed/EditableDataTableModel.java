/*
 * Column 0 is read-only and every other column is editable; the owner argument is ignored.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class EditableDataTableModel extends DefaultTableModel {
	
	EditableDataTableModel(ParticipatorDialog owner) {
	}
	
	@Override
	public final boolean isCellEditable(int row, int col) {
		if (col == 0) {
			return false;
		} else {
			return true;
		}
	}
}
