/*
 * Enum-like set of bill hook kinds with three fixed instances for hook ID, bill detail ID and bill
 * ID, backed by the ints 0, 1 and 2. typeOf maps an int to its instance, parse maps a name
 * case-insensitively, and toString gives the name back. Unknown input yields null from typeOf and
 * parse and an empty string from toString.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.AbstractEnum;

public class EBillHookType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	private EBillHookType() {
	}

	private EBillHookType(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		String s = "";
		switch (get()) {
		case htHookID:
			s = "htHookID";
			break;
		case htBillDtlID:
			s = "htBillDtlID";
			break;
		case htBillID:
			s = "htBillID";
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Example: typeOf(1) returns ehtBillDtlID, while typeOf(5) returns null.
	 */
	public static EBillHookType typeOf(int value) {
		EBillHookType type = null;
		switch (value) {
		case htHookID:
			type = ehtHookID;
			break;
		case htBillDtlID:
			type = ehtBillDtlID;
			break;
		case htBillID:
			type = ehtBillID;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Example: "HTBILLID" returns ehtBillID; a null str throws NullPointerException.
	 */
	public static EBillHookType parse(String str) {
		EBillHookType type = null;
		if (str.equalsIgnoreCase("htHookID")) {
			type = ehtHookID;
		} else if (str.equalsIgnoreCase("htBillDtlID")) {
			type = ehtBillDtlID;
		} else if (str.equalsIgnoreCase("htBillID")) {
			type = ehtBillID;
		}
		return type;
	}

	/**
	 * These int values are what get() returns and what the switches in toString and typeOf match
	 * on.
	 */
	public static final int htHookID = 0;
	public static final int htBillDtlID = 1;
	public static final int htBillID = 2;

	public final static EBillHookType ehtHookID = new EBillHookType(htHookID);
	public final static EBillHookType ehtBillDtlID = new EBillHookType(
			htBillDtlID);
	public final static EBillHookType ehtBillID = new EBillHookType(htBillID);
}
