package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class LayerMetaLevelCollection extends GenericKeyCollection<LayerMetaLevel> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "LayerMetaLevel";

	public LayerMetaLevelCollection() {
		super(LayerMetaLevel.class, XML_ELEMENTKEY);
	}

	public LayerMetaLevelCollection(XMLPropertyBagBaseObject parent) {
		super(LayerMetaLevel.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}
}
