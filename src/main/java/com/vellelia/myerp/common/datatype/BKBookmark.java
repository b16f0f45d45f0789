/*
 * Marks a row with an int. valueOf hands out interned instances, and a few constants stand for
 * fixed rows and navigation. Equality, hashing and ordering use only the int, so the flagged
 * copies from getSubTotalBookmark, getNotShowBookmark and getNotShowDtlBookmark equal the cached
 * plain bookmark. Fixed-row checks use identity instead.
 */
package com.vellelia.myerp.common.datatype;

import java.util.HashMap;

public class BKBookmark implements Comparable<BKBookmark> {
	private BKBookmark() {
	}

	private BKBookmark(int i) {
		this.i = i;
	}

	/**
	 * Shared cache of plain bookmarks keyed by their value; entries are never removed.
	 */
	private static HashMap<Integer, BKBookmark> cache = new HashMap<Integer, BKBookmark>();

	private int i;

	/**
	 * Returns the same instance for the same int on every call; the first call for a value creates
	 * and stores it.
	 */
	public static synchronized BKBookmark valueOf(int i) {
		Integer key = Integer.valueOf(i);
		if (!cache.containsKey(key)) {
			synchronized (cache) {
				if (!cache.containsKey(key)) {
					cache.put(key, new BKBookmark(i));
				}
			}
		}
		return cache.get(key);
	}

	/**
	 * This and the next constant are separate objects outside the cache, both with value 0. They
	 * equal valueOf(0) by equals, and only identity tells them apart.
	 */
	public static final BKBookmark FIXROW_BOOKMARK = new BKBookmark(0);
	public static final BKBookmark FIXROW_BOOKMARK_NOTSHOW = new BKBookmark(0);
	public static final BKBookmark NOTEXIST_BOOKMARK = valueOf(Integer.MIN_VALUE);

	/**
	 * These values sit just above Integer.MIN_VALUE, so they sort before every ordinary bookmark.
	 */
	public static final BKBookmark adBookmarkCurrent = valueOf(-0x7fffffff);
	public static final BKBookmark adBookmarkFirst = valueOf(-0x7ffffffe);
	public static final BKBookmark adBookmarkLast = valueOf(-0x7ffffffd);

	private final static String STR_FIXROW = "FixRow";

	/**
	 * Overload chosen when the static type is BKBookmark. It agrees with equals(Object) and
	 * returns false for null.
	 */
	public boolean equals(BKBookmark obj) {
		return (obj == null) ? false : (obj.i == i);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BKBookmark) {
			return ((BKBookmark) obj).i == i;
		}
		return false;
	}

	public int getI() {
		return i;
	}

	@Override
	public String toString() {
		// Identity test: only the FIXROW_BOOKMARK object prints as FixRow, while
		// FIXROW_BOOKMARK_NOTSHOW and valueOf(0) print 0.
		if (this == FIXROW_BOOKMARK) {
			return STR_FIXROW;
		}
		return String.valueOf(i);
	}

	/**
	 * Inverse of toString for FixRow and for integers. Other text throws NumberFormatException,
	 * and a null s throws NullPointerException.
	 */
	public static BKBookmark parseBookmark(String s) {
		if (s.equals(STR_FIXROW)) {
			return FIXROW_BOOKMARK;
		}
		return BKBookmark.valueOf(Integer.parseInt(s));
	}

	@Override
	public int compareTo(BKBookmark o) {
		return Integer.valueOf(this.getI()).compareTo(Integer.valueOf(o.getI()));
	};

	@Override
	public int hashCode() {
		return i;
	}
	
	public BKBookmark getNextBookmark() {
		// The int wraps around at Integer.MAX_VALUE.
		return valueOf(i + 1);
	}

	private boolean isSubTotal = false;

	public boolean isSubTotal() {
		return isSubTotal;
	}

	private void setSubTotal(boolean isSubTotal) {
		this.isSubTotal = isSubTotal;
	}

	public BKBookmark getSubTotalBookmark() {
		// Always a fresh, uncached object, so the subtotal flag never reaches the shared cache
		// entry.
		BKBookmark result = new BKBookmark(i);
		result.setSubTotal(true);
		return result;
	}

	/**
	 * 返回不显示的书签副本; 固定行返回FIXROW_BOOKMARK_NOTSHOW
	 */
	public BKBookmark getNotShowBookmark() {
		if (this == FIXROW_BOOKMARK || this == FIXROW_BOOKMARK_NOTSHOW) {
			return FIXROW_BOOKMARK_NOTSHOW;
		}
		// Copies the subtotal flag; the detail-line flag is not carried over.
		BKBookmark result = new BKBookmark(i);
		result.setSubTotal(this.isSubTotal());
		return result;
	}

	private boolean isDtlLineInView = false;

	public boolean isDtlLineInView() {
		return isDtlLineInView;
	}

	public void setDtlLineInView(boolean isDtlLineInView) {
		this.isDtlLineInView = isDtlLineInView;
	}

	public BKBookmark getNotShowDtlBookmark() {
		BKBookmark result = new BKBookmark(i);
		result.setSubTotal(this.isSubTotal());
		result.setDtlLineInView(true);
		return result;
	}

	public boolean isFixRow() {
		return (this == FIXROW_BOOKMARK || this == FIXROW_BOOKMARK_NOTSHOW);
	}
}
