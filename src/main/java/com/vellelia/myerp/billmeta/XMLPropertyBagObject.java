package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

/**
 * Property bag object of the bill metadata model, which can find the bill metadata and the
 * linked table it belongs to.
 */
public abstract class XMLPropertyBagObject extends XMLPropertyBagBaseObject {

	private static final long serialVersionUID = 1L;

	public XMLPropertyBagObject() {
	}

	/**
	 * The BillMetaData above this object, or the global one when there is none.
	 */
	public BillMetaData getParentMetaData() {
		return BillMetaUtil.getParentMetaData(this);
	}

	/**
	 * The BillMetaLinkedTable above this object, or null.
	 */
	public BillMetaLinkedTable getParentLinkedTable() {
		return BillMetaUtil.getParentLinkedTable(this);
	}
}
