package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaWFResult extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaWFResult() {
	}

	public BillMetaWFResult(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public String NextStatusKey;
	public String ResultCondition;

	@Override
	public String getMetaName() {
		return "BillMetaWFResult";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.NextStatusKey = XMLPropertyBag.readAttribute(element, "NextStatusKey", (String) null);
		this.ResultCondition = XMLPropertyBag.readAttribute(element, "ResultCondition", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "NextStatusKey", this.NextStatusKey, (String) null);
		XMLPropertyBag.writeAttribute(element, "ResultCondition", this.ResultCondition, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.NextStatusKey = StringUtil.readUTF(in);
		this.ResultCondition = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.NextStatusKey);
		StringUtil.writeUTF(out, this.ResultCondition);
	}
}
