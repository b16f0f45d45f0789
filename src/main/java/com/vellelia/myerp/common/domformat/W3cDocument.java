package com.vellelia.myerp.common.domformat;

import org.w3c.dom.Document;

/**
 * A W3C DOM document seen through W3cElement.
 */
public class W3cDocument {
	private Document document = null;

	public W3cDocument(Document document) {
		this.document = document;
	}

	/** 获取根节点 */
	public W3cElement getDocumentElement() {
		return new W3cElement(document.getDocumentElement());
	}
}
