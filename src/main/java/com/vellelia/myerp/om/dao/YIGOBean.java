package com.vellelia.myerp.om.dao;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;

/**
 * One row of a bill document's row set: the document, the row set, its DB location, the row ID
 * and the bookmark that finds the row again after the cursor has moved.
 */
public class YIGOBean {
	protected BillDocument doc;
	protected BKRowSet dtlRst;
	protected int dbLocation;
	protected int id;
	protected BKBookmark bookmark;

	public YIGOBean(BillDocument doc, BKRowSet dtlRst, int dbLocation, int id, BKBookmark bookmark) {
		this.doc = doc;
		this.dtlRst = dtlRst;
		this.dbLocation = dbLocation;
		this.id = id;
		this.bookmark = bookmark;
	}
}
