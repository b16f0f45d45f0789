/*
 * Orders bill form grid rows by a list of columns taken in turn. The cells of each column are
 * compared, and the first non-zero result decides, so later columns only break ties.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

import java.util.Comparator;

public final class RowComparator implements Comparator {
	private int[] sortColumns = null;
	private boolean[] sortAscending = null;

	public RowComparator(
			final BillFormTableModel2 paraTableModel,
			final int[] paraColumns,
			final boolean[] paraAscending) {
		this.sortColumns = paraColumns;
		this.sortAscending = paraAscending;
	}

	public final int compare(final Object a, final Object b) {
		final BillFormRow2 R1 = (BillFormRow2) a;
		final BillFormRow2 R2 = (BillFormRow2) b;
		int result = 0;

		// The two arrays are read by the same index, so sortAscending needs at least as many
		// entries as sortColumns. With no columns, every pair of rows compares as equal (0).
		for (int i = 0, n = this.sortColumns.length; i < n; i++) {
			final int col = this.sortColumns[i];
			final boolean ascending = this.sortAscending[i];
			final BillFormCell2 cell1 = R1.getCell(col);
			final BillFormCell2 cell2 = R2.getCell(col);
			if (ascending) {
				result = cell2.getUnitData().compareTo(cell1.getUnitData());
			} else {
				result = cell1.getUnitData().compareTo(cell2.getUnitData());
			}

			if (result != 0) {
				break;
			}
		}
		return result;
	}
}
