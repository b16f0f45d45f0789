/*
 * Vector that sorts itself in place with a recursive quicksort, ordering elements through the
 * Compare given at construction.
 */
package com.vellelia.myerp.common;

import java.util.Vector;

/**
 * <b>Description:</b><br>
 * 可排序列表<br>
 * 
 * 
 */
public class BKSortVector<T> extends Vector<T> {
	private static final long serialVersionUID = 1L;

	private Compare compare;

	public BKSortVector(Compare comp) {
		this.compare = comp;
	}

	public void sort() {
		quickSort(0, size() - 1);
	}

	private void quickSort(int left, int right) {
		if (right > left) {
			// Uses the last element as the pivot; the left scan has no bound and relies on
			// lessThan being false for the pivot against itself.
			T pivot = elementAt(right);
			int i = left - 1, j = right;
			while (true) {
				while (compare.lessThan(elementAt(++i), pivot))
					;
				while (j > 0 && !compare.lessThanOrEqual(elementAt(--j), pivot))
					;
				if (i >= j)
					break;
				swap(i, j);
			}
			swap(i, right);
			quickSort(left, i - 1);
			quickSort(i + 1, right);
		}
	}

	private void swap(int loc1, int loc2) {
		T val1 = elementAt(loc1);
		setElementAt(elementAt(loc2), loc1);
		setElementAt(val1, loc2);
	}
}
