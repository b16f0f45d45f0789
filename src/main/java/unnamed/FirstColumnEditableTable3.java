/*
 * A JTable whose column 0 cells are editable and whose other cells are all read-only.
 */
package unnamed;

import javax.swing.JTable;

final class FirstColumnEditableTable3 extends JTable {
	FirstColumnEditableTable3(final GraphFilterDialog dialog) {
	}

	@Override
	public final boolean isCellEditable(final int row, final int column) {
		if (column == 0) {
			return true;
		}
		return false;
	}
}
