package com.vellelia.myerp.billmeta.rfc;

import java.util.LinkedHashMap;

public class MRfcBill {

	public MRfcBill() {
	}

	public void addRfcData(MRfcData p0) {}

	public LinkedHashMap<String, MRfcData> getDatas() {
		return null;
	}

	public String getKey() {
		return null;
	}

	public String getPrimaryValue(String p0) {
		return null;
	}

	public void setFilter(String p0) {}
}
