package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of search results: rows are added by the dialog, and no cell can be edited.
 */
final class ReadOnlyTableModel2 extends DefaultTableModel {

	@Override
	public final boolean isCellEditable(int row, int column) {
		return false;
	}
}
