package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaUIGridCellFormats extends GenericKeyCollection<BillMetaUIGridCellFormat> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUIGridCellFormat";

	public BillMetaUIGridCellFormats() {
		super(BillMetaUIGridCellFormat.class, XML_ELEMENTKEY);
	}

	public BillMetaUIGridCellFormats(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIGridCellFormat.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
