package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BMCostingMethods extends GenericKeyCollection<BMCostingMethod> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BMCostingMethod";

	public BMCostingMethods() {
		super(BMCostingMethod.class, XML_ELEMENTKEY);
	}

	public BMCostingMethods(XMLPropertyBagBaseObject parent) {
		super(BMCostingMethod.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
