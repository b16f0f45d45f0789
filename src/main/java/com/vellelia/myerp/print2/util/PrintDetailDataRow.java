/*
 * One detail line. It holds string values in the order they were added, the index of its data row,
 * and a type marking it as a detail row or a link to the previous or next row.
 */
package com.vellelia.myerp.print2.util;

import java.util.ArrayList;

public class PrintDetailDataRow
{
	/**
	 * This constructor leaves the type at DETAIL_ROW.
	 */
	public PrintDetailDataRow(int rowIdx) {
		DATA_INDEX = rowIdx;
	}

	public PrintDetailDataRow(int rowType, int rowIdx) {
		DATA_TYPE = rowType;
		DATA_INDEX = rowIdx;
	}

	public int DATA_TYPE = 0;
	public int DATA_INDEX = -1;
	public ArrayList<String> values = new ArrayList<String>();
	public static final int DETAIL_ROW = 0;
	public static final int LINK_PREV_ROW = 1;
	public static final int LINK_NEXT_ROW = 2;

	public void add(String value) {
		values.add(value);
	}
}
