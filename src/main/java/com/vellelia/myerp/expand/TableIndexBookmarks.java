/*
 * A set of table index/bookmark pairs tuned for the common single-entry case. One pair lives in a
 * field; a list is created only when a second distinct pair arrives, and the field is then
 * cleared. At most one of the two holders is in use at a time. Adding skips pairs already present,
 * and size and get read whichever holder is active.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.common.datatype.BKBookmark;

import java.util.ArrayList;

public class TableIndexBookmarks {
	private TableIndexBookmark onlyOneTblIdxBkmk;
	private ArrayList<TableIndexBookmark> tblIdxBkmks;

	public TableIndexBookmarks() {
	}

	public TableIndexBookmarks(int tableIndex, BKBookmark bookmark) {
		this.onlyOneTblIdxBkmk = new TableIndexBookmark(tableIndex, bookmark);
	}

	public boolean exist(int tableIndex, BKBookmark bookmark) {
		// && binds tighter than ||, so each holder is tested on its own null check.
		return onlyOneTblIdxBkmk != null && onlyOneTblIdxBkmk.equals(tableIndex, bookmark) || tblIdxBkmks != null
				&& tblIdxBkmks.contains(new TableIndexBookmark(tableIndex, bookmark));
	}

	public boolean exist(TableIndexBookmark tblIdxBkmk) {
		return onlyOneTblIdxBkmk != null && onlyOneTblIdxBkmk.equals(tblIdxBkmk) || tblIdxBkmks != null
				&& tblIdxBkmks.contains(tblIdxBkmk);
	}

	public void add(int tableIndex, BKBookmark bookmark) {
		TableIndexBookmark newTblIdxBkmk = new TableIndexBookmark(tableIndex, bookmark);
		this.add(newTblIdxBkmk);
	}

	/**
	 * Adding A to an empty set stores it in the single field. Adding B then moves both into a new
	 * list [A, B] and clears the field, and C appends to the list. A repeated A stops at the exist
	 * check.
	 */
	public void add(TableIndexBookmark newTblIdxBkmk) {
		if (this.exist(newTblIdxBkmk)) {
			return;
		}

		if (onlyOneTblIdxBkmk != null && tblIdxBkmks == null) {
			tblIdxBkmks = new ArrayList<TableIndexBookmark>();
			tblIdxBkmks.add(onlyOneTblIdxBkmk);
			tblIdxBkmks.add(newTblIdxBkmk);
			onlyOneTblIdxBkmk = null;
		} else if (onlyOneTblIdxBkmk == null && tblIdxBkmks == null) {
			this.onlyOneTblIdxBkmk = newTblIdxBkmk;
		} else if (onlyOneTblIdxBkmk == null && tblIdxBkmks != null) {
			tblIdxBkmks.add(newTblIdxBkmk);
		}
	}

	public void add(TableIndexBookmarks tblIdxBkmks) {
		if (tblIdxBkmks == null) {
			return;
		}

		int size = tblIdxBkmks.size();
		for (int i = 0; i < size; i++) {
			TableIndexBookmark tblIdxBkmk = tblIdxBkmks.get(i);
			this.add(tblIdxBkmk);
		}
	}

	/**
	 * A list shrunk to one pair keeps that pair in the list; the list is dropped only when empty,
	 * so the set can return to the fully empty state.
	 */
	public void remove(int tableIndex, BKBookmark bookmark) {
		TableIndexBookmark newTblIdxBkmk = new TableIndexBookmark(tableIndex, bookmark);
		if (onlyOneTblIdxBkmk != null && onlyOneTblIdxBkmk.equals(newTblIdxBkmk)) {
			this.onlyOneTblIdxBkmk = null;
		} else if (tblIdxBkmks != null) {
			tblIdxBkmks.remove(newTblIdxBkmk);
			if (tblIdxBkmks.size() == 0) {
				tblIdxBkmks = null;
			}
		}
	}

	public int size() {
		int result = 0;
		if (this.onlyOneTblIdxBkmk != null) {
			result++;
		}
		if (tblIdxBkmks != null) {
			result += tblIdxBkmks.size();
		}
		return result;
	}

	/**
	 * Index 0 maps to the single field when it is in use; otherwise the index goes straight into
	 * the list.
	 */
	public TableIndexBookmark get(int index) {
		if (index == 0 && this.onlyOneTblIdxBkmk != null) {
			return this.onlyOneTblIdxBkmk;
		}
		return this.tblIdxBkmks.get(index);
	}

	public int getTableIndex(int index) {
		return this.get(index).tableIndex;
	}

	public BKBookmark getBookmark(int index) {
		return this.get(index).bookmark;
	}

	/**
	 * Throws for zero pairs as well as for several.
	 */
	public BKBookmark getOnlyOneBookmark() {
		if (this.size() != 1) {
			throw new RuntimeException("有多个Bookmark,取不到唯一的Bookmark.");
		}
		return this.get(0).bookmark;
	}

	public boolean hasOnlyOneBookmark() {
		return this.size() == 1;
	}

	@Override
	public String toString() {
		// When empty, the list is null, so an empty list is shown.
		return this.onlyOneTblIdxBkmk != null ? this.onlyOneTblIdxBkmk.toString()
				: this.tblIdxBkmks != null ? this.tblIdxBkmks.toString() : "[]";
	}
}
