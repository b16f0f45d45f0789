/*
 * Per-column values held by row number, with reads, writes and comparisons between rows or against
 * a value.
 */
package com.vellelia.myerp.common.rowset.index;

public interface IColumnData {
	void setRowCount(int rows);
	void setData(int rowindex, Object value);
	Object getData(int rowindex);
	int compare(int rowindex1, int rowindex2);
	int compare(int rowindex, Object value);

}
