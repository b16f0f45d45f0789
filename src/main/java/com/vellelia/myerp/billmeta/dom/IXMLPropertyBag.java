package com.vellelia.myerp.billmeta.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object that reads its state from, and writes it to, one XML element.
 */
public interface IXMLPropertyBag {

	public void ReadProperties(Document doc, Element element, int flag);

	public void WriteProperties(Document doc, Element element, int flag);
}
