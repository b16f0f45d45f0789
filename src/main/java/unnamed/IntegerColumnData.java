/*
 * Holds one integer column as a boxed array created by setRowCount, which must run first and
 * discards earlier values. Writes and value comparisons convert through VarUtil.toInt, and compare
 * results follow Integer.compareTo, giving rows ascending numeric order.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.index.IColumnData;

/**
 * 整型列数据操作类
 */
public final class IntegerColumnData implements IColumnData {

	private Integer[] values;

	@Override
	public final void setRowCount(int rowCount) {
		values = new Integer[rowCount];
	}

	@Override
	public final void setData(int row, Object val) {
		values[row] = VarUtil.toInt(val);
	}

	@Override
	public final Object getData(int row) {
		return values[row];
	}

	@Override
	public final int compare(int row1, int row2) {
		return values[row1].compareTo(values[row2]);
	}

	@Override
	public final int compare(int row, Object val) {
		return values[row].compareTo(VarUtil.toInt(val));
	}

	public final int getInt(int row) {
		return values[row].intValue();
	}

}
