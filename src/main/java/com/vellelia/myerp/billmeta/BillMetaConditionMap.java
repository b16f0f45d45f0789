package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaConditionMap extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaConditionMap() {
	}

	public String Describe;

	@Override
	public String getMetaName() {
		return "BillMetaConditionMap";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		this.Describe = XMLPropertyBag.readAttribute(element, "Describe", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		XMLPropertyBag.writeAttribute(element, "Describe", this.Describe, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.Describe = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.Describe);
	}
}
