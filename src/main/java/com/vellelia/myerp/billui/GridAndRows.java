/*
 * Pairs a grid index with several row indexes, keeping its own copy of the array it is given.
 */
package com.vellelia.myerp.billui;

import java.util.Arrays;

public class GridAndRows {
	int gridIndex;
	int[] rowIndexes;
	
	public GridAndRows(int gridIndex, int[] rowIndexes) {
		super();
		this.gridIndex = gridIndex;
		this.rowIndexes = Arrays.copyOf(rowIndexes, rowIndexes.length);
	}
}
