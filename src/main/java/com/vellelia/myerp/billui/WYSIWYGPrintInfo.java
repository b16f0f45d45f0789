/*
 * Holds the cut lines of one print pass: the grid index, which stays -1 until set, the row and
 * column split indexes, and the virtual grid being printed.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.grid2.PrintVirtualGrid;

import java.util.ArrayList;

import unnamed.ListHolder;

/**
 * 保存每次打印的一些信息
 */
public class WYSIWYGPrintInfo {
	public int gridIndex = -1; // 所在格的索引
	public ArrayList arrRowIndexes = new ArrayList(); // 横向切割的线
	public ArrayList arrColIndexes = new ArrayList(); // 纵向切割的线
	private ArrayList rowBlocks = new ArrayList();
	PrintVirtualGrid virtualGrid = null;

	public void addRowIndex(int row) {
		arrRowIndexes.add(row);
		// Each row index adds a ListHolder, which keeps rowBlocks the same length as
		// arrRowIndexes.
		rowBlocks.add(new ListHolder());
	}

	public void addColIndex(int col) {
		arrColIndexes.add(col);
	}
	
	public void setVirGrid(PrintVirtualGrid vg) {
		this.virtualGrid = vg;
	}
}
