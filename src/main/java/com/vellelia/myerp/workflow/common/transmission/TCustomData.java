/*
 * Holds a key/value pair of strings, stored as the XML attributes Key and Value or as two
 * consecutive strings in a binary stream, key first.
 */
package com.vellelia.myerp.workflow.common.transmission;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TCustomData implements TMObject{
	
	private String key = null;
	private String value = null;
	
	
	/**
	 * Leaves both fields null; newInstance uses this constructor to make a blank object.
	 */
	public TCustomData() {
		
	}

	public TCustomData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public void setKey(String key){		
		this.key = key;
	}

	public String getKey(){
		return this.key;
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return this.value;
	}

	public void writeProperty(Document doc, Element xmlRoot, int version){
	    XMLPropertyBag.writeAttribute(xmlRoot, "Key", this.key, "");
	    XMLPropertyBag.writeAttribute(xmlRoot, "Value", this.value, "");
	}

	public void write(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, this.value);
	}

	/**
	 * Absent attributes become empty strings, not null.
	 */
	public void readProperty(Document doc, Element xmlRoot, int version){
	    this.key = XMLPropertyBag.readAttribute(xmlRoot, "Key", "");
	    this.value = XMLPropertyBag.readAttribute(xmlRoot, "Value", "");
	}

	public void read(ObjectInput in) throws IOException {
		this.key = StringUtil.readUTF(in);
		this.value = StringUtil.readUTF(in);
	}

	@Override
	public TMObject newInstance() {
		return new TCustomData();
	}

}
