/*
 * A column of strings for a row-set index. setRowCount allocates a fresh array and discards
 * earlier data, so it must come before setData. Both compare methods order values by
 * String.compareTo.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.index.IColumnData;

public final class StringColumnData implements IColumnData {
	private String[] values;

	public final void setRowCount(int rowCount) {
		this.values = new String[rowCount];
	}

	public final void setData(int row, Object value) {
		this.values[row] = VarUtil.toString(value);
	}

	public final Object getData(int row) {
		return this.values[row];
	}

	public final int compare(int row1, int row2) {
		return this.values[row1].compareTo(this.values[row2]);
	}

	public final int compare(int row, Object value) {
		return this.values[row].compareTo(VarUtil.toString(value));
	}
}
