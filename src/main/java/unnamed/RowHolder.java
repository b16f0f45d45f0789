/*
 * Holds one row's index, given at construction, with its RowDefinition and BillFormRow2, both
 * initially null.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;

public final class RowHolder {
	/**
	 * 行索引号，-1表示空
	 */
	int rowIndex = -1;

	RowDefinition cellInfo = null;

	/**
	 * 对应的单据行对象
	 */
	BillFormRow2 row = null;

	public RowHolder(final int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
