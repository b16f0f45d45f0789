package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaUIGridExpandRows extends GenericKeyCollection<BillMetaUIGridExpandRow> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUIGridExpandRow";

	public BillMetaUIGridExpandRows() {
		super(BillMetaUIGridExpandRow.class, XML_ELEMENTKEY);
	}

	public BillMetaUIGridExpandRows(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIGridExpandRow.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
