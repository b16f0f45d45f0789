package com.vellelia.myerp.billmeta.rfc;

import java.util.ArrayList;

/**
 * The rows of one table of a bill (TableKey: the table index as text) exchanged through RFC, with
 * the filter the table was loaded with.
 */
public class MRfcData {

	private String tableKey = "";

	private String tableFilter = "";

	private ArrayList<MRfcRow> rows = new ArrayList<MRfcRow>();

	public MRfcData() {
	}

	public void addRow(MRfcRow row) {
		rows.add(row);
	}

	public ArrayList<MRfcRow> getRows() {
		return rows;
	}

	public String getTableFilter() {
		return tableFilter;
	}

	public void setTableFilter(String tableFilter) {
		this.tableFilter = tableFilter == null ? "" : tableFilter;
	}

	public String getTableKey() {
		return tableKey;
	}

	public void setTableKey(String tableKey) {
		this.tableKey = tableKey == null ? "" : tableKey;
	}
}
