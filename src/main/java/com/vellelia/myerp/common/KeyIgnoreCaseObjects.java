package com.vellelia.myerp.common;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * KeyIgnoreCaseObject items keyed by their lowercase key, in insertion order. An item whose key
 * is already present replaces the old one.
 */
public class KeyIgnoreCaseObjects implements Iterable<KeyIgnoreCaseObject> {
	private final LinkedHashMap<String, KeyIgnoreCaseObject> items = new LinkedHashMap<String, KeyIgnoreCaseObject>();

	public KeyIgnoreCaseObjects() {
	}

	public void add(KeyIgnoreCaseObject obj) {
		items.put(obj.getKeyLowCase(), obj);
	}

	public KeyIgnoreCaseObject get(String key) {
		return key == null ? null : items.get(key.toLowerCase());
	}

	public KeyIgnoreCaseObject remove(String key) {
		return key == null ? null : items.remove(key.toLowerCase());
	}

	@Override
	public Iterator<KeyIgnoreCaseObject> iterator() {
		return items.values().iterator();
	}
}
