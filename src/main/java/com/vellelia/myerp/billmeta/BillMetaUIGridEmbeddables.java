package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaUIGridEmbeddables extends GenericKeyCollection<BillMetaUIGridEmbeddable> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUIGridEmbeddable";

	public BillMetaUIGridEmbeddables() {
		super(BillMetaUIGridEmbeddable.class, XML_ELEMENTKEY);
	}

	public BillMetaUIGridEmbeddables(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIGridEmbeddable.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
