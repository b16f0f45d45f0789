package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaExtendCollection extends GenericKeyCollection<Object> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "Object";

	public BillMetaExtendCollection() {
		super(Object.class, XML_ELEMENTKEY);
	}

	public BillMetaExtendCollection(XMLPropertyBagBaseObject parent) {
		super(Object.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
