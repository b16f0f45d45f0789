package com.vellelia.myerp.common.domformat;

import org.w3c.dom.Node;

/**
 * An attribute node of a W3C DOM element.
 */
public class W3cAttribute {
	private Node node = null;

	public W3cAttribute(Node attrNode) {
		this.node = attrNode;
	}

	/** 获取属性名 */
	public String getNodeName() {
		return node.getNodeName();
	}

	/** 获取属性值 */
	public String getNodeValue() {
		return node.getNodeValue();
	}
}
