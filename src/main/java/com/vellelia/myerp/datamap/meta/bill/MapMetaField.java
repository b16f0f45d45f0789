/*
 * Describes one mapped field by its key and whether it is a formula. Both the binary and XML forms
 * store the flag as the text "true" or "false" next to the key.
 */
package com.vellelia.myerp.datamap.meta.bill;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MapMetaField extends KeyPairObject implements Externalizable {
	private String key = "";
	private boolean isFormula = false;

	public MapMetaField() {
		init();
	}

	public MapMetaField(XMLPropertyBagBaseObject Parent) {
		this.setParentItem(Parent);
		init();
	}
	
	private void init() {
		this.isFormula = false;
	}
	
	@Override
	public String getMetaName() {
		return "Field";
	}
	
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.key = StringUtil.readInternUTF(in);
		// Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
		// including null, gives false.
		this.isFormula = Boolean.parseBoolean(StringUtil.readInternUTF(in));
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		String s = "false";
		if (this.isFormula) {
			s = "true";
		}
		StringUtil.writeUTF(out, s);
	}

	@Override
	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public void setBeFormula(boolean isFormula) {
		this.isFormula = isFormula;
	}
	
	public boolean isFormula() {
		return this.isFormula;
	}

	@Override
	public void ReadProperties(Document doc, Element curItem, int version) {
		// Scans every attribute rather than reading them by name. Only Key and IsFormula are used
		// and others are ignored. A missing one leaves the current value, which is an empty key
		// and a false flag on a new field.
		NamedNodeMap atts = curItem.getAttributes();
		int attCount = atts.getLength();
		for (int i = 0; i < attCount; i++) {
			Node att = atts.item(i);
			String attN = att.getNodeName();
			String attV = att.getNodeValue();
			if (attN.equals("Key")) {
				key = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("IsFormula")) {
				String s = XMLPropertyBag.getCachedString(attV);
				this.isFormula = Boolean.parseBoolean(s);
			}
		}
	}
	
	@Override
	public void WriteProperties(Document doc, Element curItem, int version) {
		// Key is written with a null default, while IsFormula uses "false" as its default,
		// matching what a missing attribute reads as.
		XMLPropertyBag.writeAttribute(curItem, "Key", key, null);
		String s = "false";
		if (this.isFormula) {
			s = "true";
		}
		XMLPropertyBag.writeAttribute(curItem, "IsFormula", s, "false");
	}
	
	
}
