package unnamed;

import com.vellelia.myerp.common.rowset.index.IColumnData;

/**
 * The key columns of one index, each holding the values of all rows of the row set by row number.
 */
public final class ColumnDataSet {

	public IColumnData[] columns;

	public ColumnDataSet(IColumnData[] columns) {
		this.columns = columns;
	}
}
