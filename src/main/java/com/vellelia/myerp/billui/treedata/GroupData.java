package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.common.datatype.BKBookmark;

import java.util.ArrayList;

/**
 * One row of a grouped list: the values of its group fields and the bookmark of the row.
 */
public class GroupData {

	private ArrayList data;

	private BKBookmark bookMark;

	public ArrayList getData() {
		return data;
	}

	public void setData(ArrayList data) {
		this.data = data;
	}

	public BKBookmark getBookMark() {
		return bookMark;
	}

	public void setBookMark(BKBookmark bookMark) {
		this.bookMark = bookMark;
	}
}
