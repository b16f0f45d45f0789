package com.vellelia.myerp.common;

import java.util.LinkedHashMap;

/**
 * HashMapKeyIgnoreCase that keeps insertion order. Only the String overloads wrap the key.
 */
public class LinkedHashMapKeyIgnoreCase<T> extends LinkedHashMap<KeyIngoreCase, T> {

	private static final long serialVersionUID = 1L;

	public boolean containsKey(String key) {
		return super.containsKey(KeyIngoreCase.getKey(key));
	}

	public T get(String key) {
		return super.get(KeyIngoreCase.getKey(key));
	}

	public T put(String key, T value) {
		return super.put(KeyIngoreCase.getKey(key), value);
	}

	public T remove(String key) {
		return super.remove(KeyIngoreCase.getKey(key));
	}
}
