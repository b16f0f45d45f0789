/*
 * Holds one workflow setting as four public strings, a key and value plus a linked key and linked
 * value, and exposes Key as the item key. ReadProperties and WriteProperties store the same four
 * fields as XML attributes, and readExternal and writeExternal store them as a stream.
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

public class BillMetaWorkflowSettingItem extends KeyPairObject implements Externalizable {

    private static final long serialVersionUID = 1L;

    /**
     * All four fields start null, and each also becomes null when ReadProperties finds no matching
     * attribute.
     */
    public String Key = null;
    public String Value = null;
    public String LinkKey = null;
    public String LinkValue = null;
    private static String METANAME = "BillMetaWorflowSettingItem";

    public BillMetaWorkflowSettingItem(){
    	
    }
    
	public BillMetaWorkflowSettingItem(XMLPropertyBagBaseObject parent) {
		this.setParentItem(parent);
	}
    public String getMetaName() {
        return METANAME;
    }
    
    /**
     * Key doubles as the lookup key for this item.
     */
    public String getKey() {
        return Key;
    }
  
    public void readExternal(ObjectInput in) throws IOException,
        ClassNotFoundException {
        // The read order Key, Value, LinkKey, LinkValue has to match writeExternal, since each
        // value is taken back by position.
        Key = StringUtil.readUTF(in);
        Value = StringUtil.readUTF(in);
        LinkKey = StringUtil.readUTF(in);
        LinkValue = StringUtil.readUTF(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        StringUtil.writeUTF(out, Key);
        StringUtil.writeUTF(out, Value);
        StringUtil.writeUTF(out, LinkKey);
        StringUtil.writeUTF(out, LinkValue);
    }
    
    public void ReadProperties(Document doc, Element element, int flag) {
        Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
        Value = XMLPropertyBag.readAttribute(element, "Value", (String) null);
        LinkKey = XMLPropertyBag.readAttribute(element, "LinkKey", (String) null);
        LinkValue = XMLPropertyBag.readAttribute(element, "LinkValue", (String) null);
    }

    public void WriteProperties(Document doc, Element element, int flag) {
    	XMLPropertyBag.writeAttribute(element, "Key", Key, (String) null);
    	XMLPropertyBag.writeAttribute(element, "Value", Value, (String) null);
    	XMLPropertyBag.writeAttribute(element, "LinkKey", LinkKey, (String) null);
    	XMLPropertyBag.writeAttribute(element, "LinkValue", LinkValue, (String) null);
    }
}
