/*
 * Holds a table key, a parameter and a bill type ID, and joins them into '|'-separated strings.
 */
package com.vellelia.myerp.billui.rights;

public class TableKeyItem {
	String tableKey = "";

	String billTypeID = "";
	String parameter = "";

	public TableKeyItem(String initTableKey, String initParameter, String initBillTypeID) {
		tableKey = initTableKey;
		billTypeID = initBillTypeID;
		parameter = initParameter;

	}

	public String getTableKey() {
		return tableKey;
	}

	public void setTableKey(String tableKey) {
		this.tableKey = tableKey;
	}

	public String getBillTypeID() {
		return billTypeID;
	}

	public void setBillTypeID(String billTypeID) {
		this.billTypeID = billTypeID;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * An empty parameter gives ''. Parameter 'p' with type 'B' gives '|p|B', and without a type it
	 * gives '|p'.
	 */
	public String getParameter() {

		if (parameter.isEmpty()) {
			return "";
		}
		if (billTypeID.isEmpty()) {
			return "|" + parameter;
		}

		return "|" + parameter + "|" + billTypeID;
	}

	/**
	 * Key 'T' with type 'B' gives 'T|B'; with no type it gives just 'T'.
	 */
	public String getMetaKey() {
		if (billTypeID.isEmpty()) {
			return tableKey;
		}
		return tableKey + "|" + billTypeID;
	}
}
