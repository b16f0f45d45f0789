package com.vellelia.myerp.billmeta.rfc;

public class MRfcRow {

	public MRfcRow() {
	}

	public String getValue(String p0) {
		return null;
	}

	public String getValues() {
		return null;
	}

	public void setValue(String p0, String p1) {}
}
