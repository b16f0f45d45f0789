/*
 * Table in which only columns 0 and 5 are editable; every other column reports non-editable.
 */
package unnamed;

import javax.swing.JTable;

final class EditableColumnTable extends JTable
{
	EditableColumnTable(PercentColorFilterDialog dialog)
	{
	}

	public final boolean isCellEditable(int rowIndex, int vColIndex)
	{
		if ((vColIndex != 0) && (vColIndex != 5)) {
			return false;
		}
		return true;
	}
}
