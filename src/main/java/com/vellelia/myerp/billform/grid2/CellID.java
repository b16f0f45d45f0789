/*
 * Mutable row and column pair for one grid cell, where -1 in either index marks an unset position
 * that isValid rejects; equals compares both indexes.
 */
package com.vellelia.myerp.billform.grid2;

/**
	单元格ID类
*/
public class CellID {
	public CellID(int row, int col) {
		rowIndex = row;
		columnIndex = col;
	}

	public void setCellID(int row, int col) {
		rowIndex = row;
		columnIndex = col;
	}

	/**
	 * Copies both indexes from the argument; a null argument throws NullPointerException.
	 */
	public void setCellID(CellID cellID) {
		rowIndex = cellID.rowIndex;
		columnIndex = cellID.columnIndex;
	}

	public boolean isValid() {
		if(rowIndex == -1 || columnIndex == -1) {
			return false;
		} else {
			return true;
		}
	}

	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null || !(obj instanceof CellID)) {
			return false;
		}
		CellID cellID = (CellID)obj;
		if(cellID.rowIndex != this.rowIndex || cellID.columnIndex != this.columnIndex) {
			return false;
		}
		return true;
	}

	public int rowIndex = -1;
	public int columnIndex = -1;
}
