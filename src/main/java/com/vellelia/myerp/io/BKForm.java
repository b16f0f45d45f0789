package com.vellelia.myerp.io;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * One imported record: field names to values in the order read.
 */
public class BKForm {
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public void set(String name, String value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public Set<String> keySet() {
		return values.keySet();
	}
}
