/*
 * Map whose String overloads wrap each key with KeyIngoreCase.getKey before reaching HashMap, so
 * matching depends on that wrapper's equality. Calls whose key is typed as Object reach HashMap's
 * own methods instead. getKeys collects the key field of each wrapper.
 */
package com.vellelia.myerp.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HashMapKeyIgnoreCase<T> extends HashMap<KeyIngoreCase, T> {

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

	public boolean exists(String key) {
		return containsKey(key);
	}

	public Set<String> getKeys() {
		Set<String> ret = new HashSet<String>();
		for (KeyIngoreCase key : this.keySet()) {
			ret.add(key.key);
		}
		return ret;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof HashMapKeyIgnoreCase)) {
			return false;
		}
		HashMapKeyIgnoreCase<?> t = (HashMapKeyIgnoreCase<?>) o;
		if (this.size() != t.size()) {
			return false;
		}
		// Sizes must match; then each key's value must equal the other map's value for the same
		// key, with null matching only null.
		for (String key : this.getKeys()) {
			Object v = this.get(key);
			Object v1 = t.get(key);
			if (v == null) {
				if (v1 != null) {
					return false;
				}
			} else {
				if (!v.equals(v1)) {
					return false;
				}
			}
		}
		return true;

	}
}
