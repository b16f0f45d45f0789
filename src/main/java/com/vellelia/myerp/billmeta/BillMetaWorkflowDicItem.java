/*
 * Describes a dictionary link for a workflow: a dictionary key plus a linked field key and a
 * linked index field key, with DicKey also serving as the item's key through getKey. The three
 * strings are carried both as XML attributes and through the Externalizable stream, and copyFrom
 * copies them from another instance.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaWorkflowDicItem extends KeyPairObject implements Externalizable {
	public static String METANAME = "BillMetaWorkflowDicItem";
	/**
	 * The fields start empty, but ReadProperties passes a null default, so an element missing an
	 * attribute leaves that field null rather than empty.
	 */
	private String DicKey ="";
	private String LinkFieldKey ="";
	private String LinkIndexFieldKey="";

	public BillMetaWorkflowDicItem(XMLPropertyBagBaseObject parent) {
		this.setParentItem(parent);
	}
	public BillMetaWorkflowDicItem() {
		
	}
	
	public String getMetaName() {
		return METANAME;
	}
	@Override
	public String getKey() {
		return this.DicKey;
	}
	
    public void ReadProperties(Document doc , Element element, int flag) {
        this.DicKey = XMLPropertyBag.readAttribute(element ,"DicKey", (String)null);
        this.LinkFieldKey = XMLPropertyBag.readAttribute(element ,"LinkFieldKey", (String)null);
        this.LinkIndexFieldKey = XMLPropertyBag.readAttribute(element ,"LinkIndexFieldKey", (String)null);
    }

    public void WriteProperties(Document doc , Element element, int flag) {
    	XMLPropertyBag.writeAttribute(element ,"DicKey", this.DicKey, (String)null);
    	XMLPropertyBag.writeAttribute(element ,"LinkFieldKey", this.LinkFieldKey, (String)null);
    	XMLPropertyBag.writeAttribute(element ,"LinkIndexFieldKey", this.LinkIndexFieldKey, (String)null);
    }
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Reads the three strings in the order writeExternal writes them; changing one order
		// without the other shifts every field.
		this.DicKey = StringUtil.readUTF(in);
		this.LinkFieldKey = StringUtil.readUTF(in);
		this.LinkIndexFieldKey = StringUtil.readUTF(in);
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.DicKey);
		StringUtil.writeUTF(out, this.LinkFieldKey);
		StringUtil.writeUTF(out, this.LinkIndexFieldKey);
	}
	public void setDicKey(String dicKey) {
		DicKey = dicKey;
	}
	public String getDicKey() {
		return DicKey;
	}
	public void setLinkFieldKey(String linkFieldKey) {
		LinkFieldKey = linkFieldKey;
	}
	public String getLinkFieldKey() {
		return LinkFieldKey;
	}
	public void setLinkIndexFieldKey(String linkIndexFieldKey) {
		LinkIndexFieldKey = linkIndexFieldKey;
	}
	public String getLinkIndexFieldKey() {
		return LinkIndexFieldKey;
	}
	
	/**
	 * Copies only the three strings; the parent set by the constructor stays as it was.
	 */
	public void copyFrom(BillMetaWorkflowDicItem src){	
		this.DicKey = src.DicKey;
		this.LinkFieldKey = src.LinkFieldKey;
		this.LinkIndexFieldKey = src.LinkIndexFieldKey;
	}
}
