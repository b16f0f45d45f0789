/*
 * Keeps one BigDecimal per row, converting every stored value and every outside comparison value
 * with VarUtil.toBigDecimal, so rows can be ordered against each other or against a target.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.index.IColumnData;

import java.math.BigDecimal;

public final class DecimalColumnData implements IColumnData {

	private BigDecimal[] values;

	/**
	 * Replaces the whole array and drops any values already stored, so it must run before setData,
	 * getData or compare.
	 */
	public final void setRowCount(int rowCount) {
		this.values = new BigDecimal[rowCount];
	}

	public final void setData(int row, Object val) {
		this.values[row] = VarUtil.toBigDecimal(val);
	}

	public final Object getData(int row) {
		return this.values[row];
	}

	public final int compare(int rowIndexA, int rowIndexB) {
		BigDecimal oA = this.values[rowIndexA];
		BigDecimal oB = this.values[rowIndexB];
		// BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare as equal here.
		return oA.compareTo(oB);
	}

	public final int compare(int rowIndex, Object target) {
		BigDecimal oA = this.values[rowIndex];
		BigDecimal oB = VarUtil.toBigDecimal(target);
		return oA.compareTo(oB);
	}
}
