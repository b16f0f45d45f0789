/*
 * Filter on one lower-cased column name holding either a sorted index array, sorted in place in
 * the caller's array, or one equality value; toString shows the indexes when they are set.
 */
package com.vellelia.myerp.common.rowset;

import java.util.Arrays;

public class IndexFilter {
	String columnName;
	int[] indexes;
	public Comparable equalValue;

	public IndexFilter(String columnName, int[] indexes) {
		this.columnName = columnName.toLowerCase();
		this.indexes = indexes;
		Arrays.sort(this.indexes);
	}

	public IndexFilter(String columnName, Comparable equalValue) {
		this.columnName = columnName.toLowerCase();
		this.equalValue = equalValue;
	}

	@Override
	public String toString() {
		return this.columnName + "=" + (this.indexes == null ? this.equalValue : this.indexes);
	}
}
