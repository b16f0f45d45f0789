/*
 * Column storage for a row-set index that keeps one Comparable per row and compares through
 * CommonUtils.compare. setRowCount must be called before any other method, since it allocates the
 * array and drops earlier values.
 */
package unnamed;

import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.rowset.index.IColumnData;

public final class ComparableColumnData implements IColumnData {
	private Comparable[] magnitude;

	@Override
	public final void setRowCount(int rowCount) {
		this.magnitude = new Comparable[rowCount];
	}

	@Override
	public final void setData(int rowIndex, Object value) {
		// A value that is not Comparable throws ClassCastException here. A row index outside 0 to
		// rowCount-1 throws ArrayIndexOutOfBoundsException.
		this.magnitude[rowIndex] = (Comparable)value;
	}

	@Override
	public final Object getData(int rowIndex) {
		return this.magnitude[rowIndex];
	}

	@Override
	public final int compare(int rowIndex1, int rowIndex2) {
		return CommonUtils.compare(this.magnitude[rowIndex1], this.magnitude[rowIndex2]);
	}

	@Override
	public final int compare(int rowIndex, Object value) {
		return CommonUtils.compare(this.magnitude[rowIndex], value);
	}
}
