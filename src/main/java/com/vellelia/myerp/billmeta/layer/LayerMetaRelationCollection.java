package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class LayerMetaRelationCollection extends GenericKeyCollection<LayerMetaRelation> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "LayerMetaRelation";

	public LayerMetaRelationCollection() {
		super(LayerMetaRelation.class, XML_ELEMENTKEY);
	}

	public LayerMetaRelationCollection(XMLPropertyBagBaseObject parent) {
		super(LayerMetaRelation.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
