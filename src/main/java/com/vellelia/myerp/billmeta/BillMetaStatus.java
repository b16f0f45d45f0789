package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaStatus extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaStatus() {
	}

	public BillMetaStatus(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public String Caption;
	public int Value;

	@Override
	public String getMetaName() {
		return "BillMetaStatus";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", (String) null);
		this.Value = XMLPropertyBag.readAttributeInt(element, "Value", 0);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, (String) null);
		XMLPropertyBag.writeAttribute(element, "Value", Integer.valueOf(this.Value), Integer.valueOf(0));
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.Caption = StringUtil.readUTF(in);
		this.Value = in.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.Caption);
		out.writeInt(this.Value);
	}
}
