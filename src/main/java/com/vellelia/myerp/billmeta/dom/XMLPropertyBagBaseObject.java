package com.vellelia.myerp.billmeta.dom;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the bill metadata objects: an XML property bag that knows the object owning it.
 */
public abstract class XMLPropertyBagBaseObject implements IXMLPropertyBag, Externalizable {

	private static final long serialVersionUID = 1L;

	protected transient XMLPropertyBagBaseObject parentItem;

	public XMLPropertyBagBaseObject() {
	}

	public XMLPropertyBagBaseObject getParentItem() {
		return parentItem;
	}

	public void setParentItem(XMLPropertyBagBaseObject parentItem) {
		this.parentItem = parentItem;
	}

	/**
	 * The element name this object is stored under.
	 */
	public String getMetaName() {
		return getClass().getSimpleName();
	}

	public void ReadProperties(Document doc, Element element, int flag) {
	}

	public void WriteProperties(Document doc, Element element, int flag) {
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
	}

	/**
	 * Copies the object by writing it to an XML element and reading that element into a new
	 * instance of the same class, which gets this object's parent before the read (a grid row
	 * resolves its column keys against its table while it is read).
	 */
	public XMLPropertyBagBaseObject deepClone() {
		try {
			Document doc = DomHelper.createDocument();
			Element element = doc.createElement(getMetaName());
			doc.appendChild(element);
			WriteProperties(doc, element, 0);
			XMLPropertyBagBaseObject result = getClass().getDeclaredConstructor().newInstance();
			result.setParentItem(getParentItem());
			result.ReadProperties(doc, element, 0);
			return result;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
