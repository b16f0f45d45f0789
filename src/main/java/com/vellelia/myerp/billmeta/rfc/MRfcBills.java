package com.vellelia.myerp.billmeta.rfc;

public class MRfcBills {

	public MRfcBills() {
	}

	public void addBill(MRfcBill p0) {}

	public String getBills() {
		return null;
	}

	public void loadFromXml(String p0) {}

	public void setWhereClause(String p0) {}

	public String toXml() {
		return null;
	}
}
