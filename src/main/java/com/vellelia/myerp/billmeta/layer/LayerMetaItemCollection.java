package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class LayerMetaItemCollection extends GenericKeyCollection<LayerMetaItem> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "LayerMetaItem";

	public LayerMetaItemCollection() {
		super(LayerMetaItem.class, XML_ELEMENTKEY);
	}

	public LayerMetaItemCollection(XMLPropertyBagBaseObject parent) {
		super(LayerMetaItem.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
