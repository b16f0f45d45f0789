/*
 * Holds two package-visible int fields that are assigned only in the constructor and have no
 * accessors.
 */
package com.vellelia.myerp.billui;

/**
 * 表格及该表格中的行号
 */
public class GridAndRow {
	int gridIndex;
	int rowIndex;
	
	public GridAndRow(int gridIndex, int rowIndex) {
		super();
		this.gridIndex = gridIndex;
		this.rowIndex = rowIndex;
	}
}
