package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaUITabs extends GenericKeyCollection<BillMetaUITab> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUITab";

	public BillMetaUITabs() {
		super(BillMetaUITab.class, XML_ELEMENTKEY);
	}

	public BillMetaUITabs(XMLPropertyBagBaseObject parent) {
		super(BillMetaUITab.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
