/*
 * Grid of operations: set cell values, get or set the selected row, insert or delete rows, count
 * rows, read the current row's key, and reload, reset or repaint.
 */
package com.vellelia.myerp.uicontroldesign.opt;

public interface IOptManager {

	public void setGridValue(int column,int rowIndex,Object value);
	
	public int getSelectRowIndex();
	
	public void repainGrid();
	
	public int insertRow(int column, Object value);
	
	public void deleteRow(int rowIndex);
	
	public int getManagerRowCount();
	
	public String getCurrRowOptKey();
	
	public void reload();
	
	public void resetManager();
	
	public void setSelectRow(int rowIndex);
	
}
