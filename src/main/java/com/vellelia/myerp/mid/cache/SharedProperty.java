/*
 * A serializable wrapper around one HashMap of named values. put and remove return the previous
 * value, exists tests the key, so a key mapped to null still exists, and toString appends the map
 * contents.
 */
package com.vellelia.myerp.mid.cache;

import java.io.Serializable;
import java.util.HashMap;

public class SharedProperty implements Serializable{
	
	private HashMap properties;
	
	public SharedProperty() {
		properties = new HashMap();
	}

	public Object get(String key) {
		return properties.get(key);
	}

	public Object put(String key, Object value) {
		Object old = properties.put(key, value);
		return old;
	}

	public boolean exists(String key) {
		return properties.containsKey(key);
	}

	public Object remove(String key) {
		return properties.remove(key);
	}

	public void removeAll() {
		properties.clear();
	}

	@Override
	public String toString() {
		return super.toString() + properties.toString();
	}

}
