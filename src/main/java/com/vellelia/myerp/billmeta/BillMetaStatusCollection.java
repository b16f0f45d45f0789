package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaStatusCollection extends GenericKeyCollection<BillMetaStatus> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaStatus";

	public BillMetaStatusCollection() {
		super(BillMetaStatus.class, XML_ELEMENTKEY);
	}

	public BillMetaStatusCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaStatus.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	/**
	 * The status whose Value is value, or null.
	 */
	public BillMetaStatus ItemByValue(int value) {
		for (BillMetaStatus status : values()) {
			if (status.Value == value) {
				return status;
			}
		}
		return null;
	}

	public BillMetaStatus ItemByValue(Integer value) {
		return value == null ? null : ItemByValue(value.intValue());
	}
}
