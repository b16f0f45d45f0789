package com.vellelia.myerp.common;

/**
 * The ordering BKSortVector sorts by.
 */
public interface Compare {
	public boolean lessThan(Object a, Object b);

	public boolean lessThanOrEqual(Object a, Object b);
}
