package com.vellelia.myerp.billmeta.rfc;

import java.util.LinkedHashMap;

/**
 * One row of RFC data: field key to value, in the order set.
 */
public class MRfcRow {

	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public MRfcRow() {
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public LinkedHashMap<String, String> getValues() {
		return values;
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}
}
