package com.vellelia.myerp.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The thread-safe counterpart of HashMapKeyIgnoreCase: only these String overloads wrap the key.
 */
public class ConcurrentHashMapKeyIgnoreCase<T> extends ConcurrentHashMap<KeyIngoreCase, T> {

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
