/*
 * Represents one editor entry as a key and an action string, kept in the public fields Key and
 * action. Both values move through XML as the attributes Key and Action. Both also move through
 * binary serialization as two UTF strings, Key first and then action. BPMDesignerDev matches
 * lookups against the value returned by getKey.
 */
package com.vellelia.myerp.billui.bpm.dev;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 编辑器
 */
public class Editor extends KeyPairObject implements Externalizable {

	public String Key;
	public String action;
	
	public Editor() {
	};
	
	/**
	 * Editors read by EditorCollection are created this way, so each one knows its owning
	 * collection.
	 */
	public Editor(XMLPropertyBagBaseObject parentItem) {
		setParentItem(parentItem);
	}
	
	@Override
	public String getMetaName() {
		return DevConstDefine.Editor;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The read order must match writeExternal. Strings are interned as they are read.
		this.Key = in.readUTF().intern();
		this.action = in.readUTF().intern();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// writeUTF needs non-null values; an Editor made with the no-argument constructor and
		// never read has null fields, so this call throws for it.
		out.writeUTF(this.Key);
		out.writeUTF(this.action);
	}

	@Override
	public String getKey() {
		return this.Key;
	}
	
	public String getAction() {
		return this.action;
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		// A missing attribute becomes an empty string rather than null.
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.action = XMLPropertyBag.readAttribute(element, "Action", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key);
		XMLPropertyBag.writeAttribute(element, "Action", this.action);
	}

}
