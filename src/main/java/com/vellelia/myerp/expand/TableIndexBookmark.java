/*
 * A pair of table index and bookmark that compares by value, so lists of these can find and remove
 * entries by content.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.common.datatype.BKBookmark;

class TableIndexBookmark {
	public int tableIndex;
	public BKBookmark bookmark;

	public TableIndexBookmark(final int tableIndex, final BKBookmark bookmark) {
		this.tableIndex = tableIndex;
		this.bookmark = bookmark;
	}

	@Override
	public String toString() {
		return "tableIndex:" + this.tableIndex + " bookmark:" + this.bookmark;
	}

	// 使ArrayList.contains/remove按值比较
	@Override
	public boolean equals(Object obj) {
		return obj instanceof TableIndexBookmark && equals((TableIndexBookmark) obj);
	}

	@Override
	public int hashCode() {
		// Uses only tableIndex, which stays consistent with equals because equal pairs share the
		// index.
		return this.tableIndex;
	}

	/**
	 * Requires this object's bookmark to be non-null, since its equals is called directly.
	 */
	public boolean equals(TableIndexBookmark obj) {
		if (obj == null) {
			return false;
		}
		return this.tableIndex == obj.tableIndex && this.bookmark.equals(obj.bookmark);
	}

	public boolean equals(int tableIndex, BKBookmark bookmark) {
		return this.tableIndex == tableIndex && this.bookmark.equals(bookmark);
	}
}
