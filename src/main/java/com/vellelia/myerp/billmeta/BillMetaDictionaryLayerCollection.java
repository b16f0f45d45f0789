package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaDictionaryLayerCollection extends GenericKeyCollection<BillMetaDictionaryLayer> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaDictionaryLayer";

	public BillMetaDictionaryLayerCollection() {
		super(BillMetaDictionaryLayer.class, XML_ELEMENTKEY);
	}

	public BillMetaDictionaryLayerCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaDictionaryLayer.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	public static final String METANAME = "BillMetaDictionaryLayerCollection";

}
