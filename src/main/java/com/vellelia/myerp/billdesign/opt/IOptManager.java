/*
 * Row-based contract for an operation manager grid: set cell values, insert, delete and select
 * rows, read the row count and the current row's key, repaint, reload or reset.
 */
package com.vellelia.myerp.billdesign.opt;

public interface IOptManager {

	void setGridValue(int row, int column, Object value);

	int getSelectRowIndex();

	void repainGrid();

	int insertRow(int row, Object opt);

	void deleteRow(int row);

	int getManagerRowCount();

	String getCurrRowOptKey();

	void reload();

	void resetManager();

	void setSelectRow(int row);

}
