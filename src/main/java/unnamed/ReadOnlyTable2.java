/*
 * Table built from row and column arrays whose cells are never editable, so clicks cannot start
 * cell editors.
 */
package unnamed;

final class ReadOnlyTable2 extends javax.swing.JTable {

	ReadOnlyTable2(SqlConditionDialog dialog,Object[][] rowData,Object[] columnNames) {
		super(rowData,columnNames);
	}



	@Override
	public final boolean isCellEditable(int row, int column) {
		return false;
	}
}
