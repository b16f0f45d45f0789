package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaUIOptCollection extends GenericKeyCollection<BillMetaUIOpt> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUIOpt";

	public BillMetaUIOptCollection() {
		super(BillMetaUIOpt.class, XML_ELEMENTKEY);
	}

	public BillMetaUIOptCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIOpt.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	/**
	 * Adds every operation of other; one with a key already here replaces it.
	 */
	public void add(BillMetaUIOptCollection other) {
		if (other == null) {
			return;
		}
		for (BillMetaUIOpt opt : other.values()) {
			Add(opt);
		}
	}
}
