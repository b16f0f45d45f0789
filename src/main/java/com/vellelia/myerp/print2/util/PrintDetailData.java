/*
 * Ordered list of PrintDetailDataRow lines, appended in order and read by index from 0 to
 * getLineCount() - 1.
 */
package com.vellelia.myerp.print2.util;

import java.util.ArrayList;

public class PrintDetailData
{
	private ArrayList<PrintDetailDataRow> dataTable = new ArrayList<PrintDetailDataRow>();

	public int getLineCount() {
		return dataTable.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside that range.
	 */
	public PrintDetailDataRow getLine(int lineIdx) {
		return dataTable.get(lineIdx);
	}

	public void addLine(PrintDetailDataRow newDataLine) {
		dataTable.add(newDataLine);
	}

	public boolean isEmpty() {
		return dataTable.isEmpty();
	}

	/**
	 * Keeps the caller's list itself, so later addLine calls also change the caller's list.
	 */
	public void set(ArrayList<PrintDetailDataRow> printDetailDataRowset) {
		this.dataTable = printDetailDataRowset;
	}
}
