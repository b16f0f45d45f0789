package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BMCostingMethod extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BMCostingMethod() {
	}

	public String Caption;
	public String Key2ID;

	/**
	 * Costing methods are known by their Key2ID.
	 */
	public String getKey() {
		return Key2ID;
	}

	@Override
	public String getMetaName() {
		return "BMCostingMethod";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", (String) null);
		this.Key2ID = XMLPropertyBag.readAttribute(element, "Key2ID", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, (String) null);
		XMLPropertyBag.writeAttribute(element, "Key2ID", this.Key2ID, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Caption = StringUtil.readUTF(in);
		this.Key2ID = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.Key2ID);
	}
}
