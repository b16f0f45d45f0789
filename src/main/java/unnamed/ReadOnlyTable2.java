package unnamed;

final class ReadOnlyTable2 extends javax.swing.JTable {

	ReadOnlyTable2(SqlConditionDialog paramGLDialog,Object[][] paramArrayOfObject,Object[] paramArrayOfObject1) {
		super(paramArrayOfObject,paramArrayOfObject1);
	}



	/**
	 * No cell is editable, whatever the row, column or data.
	 */
	@Override
	public final boolean isCellEditable(int arg1, int arg2) {
		return false;
	}
}
