package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaUIGridCollection extends GenericKeyCollection<BillMetaUIGrid> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaUIGrid";

	public BillMetaUIGridCollection() {
		super(BillMetaUIGrid.class, XML_ELEMENTKEY);
	}

	public BillMetaUIGridCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaUIGrid.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	public BillMetaUIGrid getMetaUIGrid(String key) {
		return Item(key);
	}

	/**
	 * The position of the grid in this collection, or -1.
	 */
	public int indexOf(BillMetaUIGrid grid) {
		int index = 0;
		for (BillMetaUIGrid item : values()) {
			if (item == grid) {
				return index;
			}
			index++;
		}
		return -1;
	}
}
