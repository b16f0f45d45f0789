package com.vellelia.myerp.billmeta.print;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class PrintModesCollection extends GenericKeyCollection<PrintModes> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "PrintModes";

	public PrintModesCollection() {
		super(PrintModes.class, XML_ELEMENTKEY);
	}

	public PrintModesCollection(XMLPropertyBagBaseObject parent) {
		super(PrintModes.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
