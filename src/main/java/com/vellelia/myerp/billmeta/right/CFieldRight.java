package com.vellelia.myerp.billmeta.right;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;

/**
 * The conditions under which a field (Key) is enabled and visible, read from the FieldRight
 * elements of MetaRight.
 */
public class CFieldRight extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String key = "";
	private String enableWhen = "";
	private String visibleWhen = "";

	public CFieldRight() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key == null ? "" : key;
	}

	public String getEnableWhen() {
		return enableWhen;
	}

	public void setEnableWhen(String enableWhen) {
		this.enableWhen = enableWhen == null ? "" : enableWhen;
	}

	public String getVisibleWhen() {
		return visibleWhen;
	}

	public void setVisbileWhen(String visibleWhen) {
		this.visibleWhen = visibleWhen == null ? "" : visibleWhen;
	}


	@Override
	public String getMetaName() {
		return "FieldRight";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.enableWhen = XMLPropertyBag.readAttribute(element, "EnableWhen", "");
		this.visibleWhen = XMLPropertyBag.readAttribute(element, "VisibleWhen", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.key, "");
		XMLPropertyBag.writeAttribute(element, "EnableWhen", this.enableWhen, "");
		XMLPropertyBag.writeAttribute(element, "VisibleWhen", this.visibleWhen, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.key = StringUtil.readUTF(in);
		this.enableWhen = StringUtil.readUTF(in);
		this.visibleWhen = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, this.enableWhen);
		StringUtil.writeUTF(out, this.visibleWhen);
	}
}
