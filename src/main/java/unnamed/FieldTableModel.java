package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only model of the bill field list of ReservedColumnEditorDialog; fields are dragged from
 * it onto the grid rather than edited in place.
 */
final class FieldTableModel extends DefaultTableModel {
	FieldTableModel(ReservedColumnEditorDialog owner, int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		return false;
	}
}
