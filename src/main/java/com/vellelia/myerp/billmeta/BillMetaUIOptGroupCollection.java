package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaUIOptGroupCollection extends GenericKeyCollection<BillMetaUIOptGroup> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUIOptGroup";

	public BillMetaUIOptGroupCollection() {
		super(BillMetaUIOptGroup.class, XML_ELEMENTKEY);
	}

	public BillMetaUIOptGroupCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIOptGroup.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
