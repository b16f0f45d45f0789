/*
 * Keeps only the column names and makes every cell read-only; rowData and owner are ignored.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class ReadOnlyTableModel extends DefaultTableModel {
	ReadOnlyTableModel(ParticipatorDialog owner, Object[][] rowData, Object[] columnNames) {
		super(null, columnNames);
	}
	
	@Override
	public final boolean isCellEditable(int rowIndex, int mColIndex) {
		return false;
	}
}
