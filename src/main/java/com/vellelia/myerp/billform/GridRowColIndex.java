/*
 * Holds a grid, row and column position, each -1 when unset, and turns positions into
 * comma-separated text in grid, row, column order, the same order toString writes and the
 * constructor reads.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;

public class GridRowColIndex {
	public int gridIndex = -1;
	public int rowIndex = -1;
	public int columnIndex = -1;

	@Override
	public String toString() {
		return gridIndex + "," + rowIndex + "," + columnIndex;
	}
	
	public GridRowColIndex(String value) {
		String[] values = value.split(",");

		DebugUtil.asert(!StringUtil.isNumeric(values[0]));

		gridIndex = Integer.parseInt(values[0]);
		// With a single part, row and column keep their -1 defaults. Otherwise the second and
		// third parts are parsed as row and column.
		if (values.length > 1) {
			rowIndex = Integer.parseInt(values[1]);
			columnIndex = Integer.parseInt(values[2]);
		}
	}
	
	public static String getRowColString(int rowNo, int colNo) {
		return rowNo + "," + colNo;
	}
	
	public static String getGridRowColString(int gridNo, String rowColString) {
		return gridNo + "," + rowColString;
	}

	public static GridRowColIndex getGridRowColIndex(String value) {
		int r = value.indexOf(',');
		// Text with no comma gives null, so a lone grid number never reaches the constructor
		// through this method.
		if (r == -1) {
			return null;
		}
		
		return new GridRowColIndex(value);
	}

	public static String getGridKey(int gridNo, int rowNo, int colNo) {
		return gridNo + "," + rowNo + "," + colNo;
	}
	
}
