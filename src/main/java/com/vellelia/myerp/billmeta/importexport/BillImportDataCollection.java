package com.vellelia.myerp.billmeta.importexport;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

/**
 * The bills of an import file, in file order.
 */
public class BillImportDataCollection extends GenericNoKeyCollection<BillImportData> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillImportData";

	public BillImportDataCollection() {
		super(BillImportData.class, XML_ELEMENTKEY);
	}

	public BillImportDataCollection(XMLPropertyBagBaseObject parent) {
		super(BillImportData.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
