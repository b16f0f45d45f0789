package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaConditionMaps extends GenericKeyCollection<BillMetaConditionMap> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaConditionMap";

	public BillMetaConditionMaps() {
		super(BillMetaConditionMap.class, XML_ELEMENTKEY);
	}

	public BillMetaConditionMaps(XMLPropertyBagBaseObject parent) {
		super(BillMetaConditionMap.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
