/*
 * Pairs a row index with a row definition and a row, both null until set.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;

/**
 * 行信息
 */
public final class RowHolder2 {

	int rowIndex;
	RowDefinition cell;

	BillFormRow2 row;

	public RowHolder2(int i)
	{
		this.rowIndex = -1;

		this.cell = null;

		this.row = null;
		this.rowIndex = i;
	}
}
