package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaMgtFieldCollection extends GenericKeyCollection<BillMetaMgtField> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaMgtField";

	public BillMetaMgtFieldCollection() {
		super(BillMetaMgtField.class, XML_ELEMENTKEY);
	}

	public BillMetaMgtFieldCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaMgtField.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	public static final String METANAME = "BillMetaMgtFieldCollection";

}
