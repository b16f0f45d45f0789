package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaHookCollection extends GenericKeyCollection<BillMetaHook> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaHook";

	public BillMetaHookCollection() {
		super(BillMetaHook.class, XML_ELEMENTKEY);
	}

	public BillMetaHookCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaHook.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
