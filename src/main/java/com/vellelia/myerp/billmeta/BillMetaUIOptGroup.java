package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named group of UI operations (Key), stored as the operation keys joined by ";".
 */
public class BillMetaUIOptGroup extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	private String key = "";

	private String[] uiOptKeys = new String[0];

	public BillMetaUIOptGroup() {
	}

	public BillMetaUIOptGroup(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public String getKey() {
		return key;
	}

	public String[] getUIOptKeys() {
		return uiOptKeys;
	}

	public void setKey(String key) {
		this.key = key == null ? "" : key;
	}

	/**
	 * Sets the keys from one text split at the separator; blank entries are dropped.
	 */
	public void setUIOptKeys(String keys, String separator) {
		setUIOptKeys(keys == null ? null : StringUtil.split(keys, separator));
	}

	public void setUIOptKeys(String[] keys) {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		if (keys != null) {
			for (String optKey : keys) {
				if (optKey != null && optKey.trim().length() > 0) {
					list.add(optKey.trim());
				}
			}
		}
		this.uiOptKeys = list.toArray(new String[0]);
	}

	@Override
	public String getMetaName() {
		return "BillMetaUIOptGroup";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.key = XMLPropertyBag.readAttribute(element, "Key", "");
		setUIOptKeys(XMLPropertyBag.readAttribute(element, "UIOptKeys", ""), ";");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.key, "");
		XMLPropertyBag.writeAttribute(element, "UIOptKeys", StringUtil.join(this.uiOptKeys, ";"), "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.key = StringUtil.readUTF(in);
		setUIOptKeys(StringUtil.readUTF(in), ";");
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, StringUtil.join(this.uiOptKeys, ";"));
	}
}
