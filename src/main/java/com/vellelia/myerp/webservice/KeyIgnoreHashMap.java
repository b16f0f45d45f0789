package com.vellelia.myerp.webservice;

import java.util.HashMap;
import java.util.Map;

/**
 * String-keyed map whose lookups ignore case. keySet keeps the keys as they were put; putting a
 * key that differs only in case replaces the earlier entry.
 */
public class KeyIgnoreHashMap<V> extends HashMap<String, V> {
	private static final long serialVersionUID = 1L;

	/** lower-case key to key as stored */
	private final HashMap<String, String> keys = new HashMap<String, String>();

	public KeyIgnoreHashMap() {
	}

	public KeyIgnoreHashMap(Map<?, ? extends V> map) {
		if (map != null) {
			for (Map.Entry<?, ? extends V> entry : map.entrySet()) {
				put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	@Override
	public V put(String key, V value) {
		String lower = key == null ? null : key.toLowerCase();
		String old = keys.get(lower);
		if (old != null && !old.equals(key)) {
			super.remove(old);
		}
		keys.put(lower, key);
		return super.put(key, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends V> map) {
		for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V get(Object key) {
		return super.get(storedKey(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(storedKey(key));
	}

	@Override
	public V remove(Object key) {
		String stored = storedKey(key);
		keys.remove(stored == null ? null : stored.toLowerCase());
		return super.remove(stored);
	}

	@Override
	public void clear() {
		keys.clear();
		super.clear();
	}

	private String storedKey(Object key) {
		if (key == null) {
			return keys.get(null);
		}
		String stored = keys.get(key.toString().toLowerCase());
		return stored == null ? key.toString() : stored;
	}
}
