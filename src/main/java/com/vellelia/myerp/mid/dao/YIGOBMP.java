/*
 * Subclass of YIGOBean whose constructor passes the document, detail rowset, storage location, ID
 * and row bookmark unchanged to the parent.
 */
package com.vellelia.myerp.mid.dao;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.om.dao.YIGOBean;

public class YIGOBMP extends YIGOBean{
	public YIGOBMP(BillDocument doc, BKRowSet dtlRst, int dbLocation, int id, BKBookmark bookmark) {
		super(doc, dtlRst, dbLocation, id, bookmark);
	}
}
