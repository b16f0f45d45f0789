package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaDataProcessCollection extends GenericKeyCollection<BillMetaDataProcess> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaDataProcess";

	public BillMetaDataProcessCollection() {
		super(BillMetaDataProcess.class, XML_ELEMENTKEY);
	}

	public BillMetaDataProcessCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaDataProcess.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
