/*
 * Extends IUnitListener with setters binding the listener to a row index, a column index and a
 * BillFormCell2.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.billform.grid2.BillFormCell2;

public interface IGridCellListener extends IUnitListener {
	public void setRowIndex(int rowIndex);

	public void setColumnIndex(int columnIndex);

	public void setCell(BillFormCell2 cell);

}
