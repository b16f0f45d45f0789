package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaOptCollection extends GenericKeyCollection<BillMetaOpt> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaOpt";

	public BillMetaOptCollection() {
		super(BillMetaOpt.class, XML_ELEMENTKEY);
	}

	public BillMetaOptCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaOpt.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
