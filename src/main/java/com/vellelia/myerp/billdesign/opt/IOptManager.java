package com.vellelia.myerp.billdesign.opt;

/**
 * All ten methods must be implemented, since none has a default body.
 */
public interface IOptManager {

	void setGridValue(int paramInt1, int paramInt2, Object paramObject);

	int getSelectRowIndex();

	void repainGrid();

	int insertRow(int paramInt, Object paramObject);

	void deleteRow(int paramInt);

	int getManagerRowCount();

	String getCurrRowOptKey();

	void reload();

	void resetManager();

	void setSelectRow(int paramInt);

}
