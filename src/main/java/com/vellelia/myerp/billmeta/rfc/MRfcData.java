package com.vellelia.myerp.billmeta.rfc;

public class MRfcData {

	public MRfcData() {
	}

	public void addRow(MRfcRow p0) {}

	public String getRows() {
		return null;
	}

	public void setTableFilter(String p0) {}

	public void setTableKey(String p0) {}
}
