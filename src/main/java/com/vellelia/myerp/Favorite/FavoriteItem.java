/*
 * Holds one favorite as a Key and Value string pair, stored either as two attributes of an XML
 * element or as two strings in a binary stream.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FavoriteItem extends XMLPropertyBagObject implements Externalizable {
	private static String METANAME = "FavoriteItem";

	@Override
	public String getMetaName() {
		return METANAME;
	}

	public String Key = null;
	public String Value = null;

	public FavoriteItem() {
		super();
	}

	public FavoriteItem(XMLPropertyBagObject parent) {
		super();
		setParentItem(parent);
	}

	/**
	 * FavoriteGroup.setFavorite uses this constructor; the value is set afterwards, and no parent
	 * item is set.
	 */
	public FavoriteItem(String key) {
		super();
		Key = key;
	}

	private static final long serialVersionUID = 1L;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields are read in the order writeExternal writes them, Key then Value, through
		// StringUtil's UTF helpers.
		Key = StringUtil.readUTF(in);
		Value = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, Key);
		StringUtil.writeUTF(out, Value);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int mode) {
		// Each attribute read passes "" as its fallback value, and WriteProperties uses the same
		// "" default.
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Value = XMLPropertyBag.readAttribute(element, "Value", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int mode) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "Value", this.Value, "");
	}

	public String getKey() {
		return Key;
	}

	public String getValue() {
		return Value;
	}

	public void setKey(String key) {
		Key = key;
	}

	public void setValue(String value) {
		Value = value;
	}

}
