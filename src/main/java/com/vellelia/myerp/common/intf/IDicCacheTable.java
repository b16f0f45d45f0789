package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase;

/**
 * One table of a cached dictionary: its key and its columns, mapped by name (ignoring case) to
 * their index in the cached rows.
 */
public interface IDicCacheTable {

	String getKey();

	void setKey(String key);

	LinkedHashMapKeyIgnoreCase getCols();
}
