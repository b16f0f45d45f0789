/*
 * Orders rows by handing every compare to an IBKRowSetSortComparator, which defaults to a
 * RowSetSortComparator2 built around this object; the ascending-order list is passed to whichever
 * comparator is used.
 */
package com.vellelia.myerp.common.rowset;

import java.util.ArrayList;
import java.util.Comparator;

import unnamed.RowSetSortComparator2;

public class BKRowSetComparator implements Comparator {

	public BKRowSetComparator(ArrayList infoArray, ArrayList orderAscList, IBKRowSetSortComparator sortComparator) {
		if (sortComparator == null) {
			this.sortComparator = new RowSetSortComparator2(this);
		} else {
			this.sortComparator = sortComparator;
		}
		this.sortComparator.setOrderByAsc(orderAscList);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return this.sortComparator.compare(o1, o2);
	}

	private IBKRowSetSortComparator sortComparator = null;

}
