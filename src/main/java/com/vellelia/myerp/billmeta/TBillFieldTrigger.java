package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TBillFieldTrigger extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public TBillFieldTrigger() {
	}

	public String TgtFldKey;
	public String Trigger;

	@Override
	public String getMetaName() {
		return "TBillFieldTrigger";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.TgtFldKey = XMLPropertyBag.readAttribute(element, "TgtFldKey", (String) null);
		this.Trigger = XMLPropertyBag.readAttribute(element, "Trigger", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "TgtFldKey", this.TgtFldKey, (String) null);
		XMLPropertyBag.writeAttribute(element, "Trigger", this.Trigger, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.TgtFldKey = StringUtil.readUTF(in);
		this.Trigger = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.TgtFldKey);
		StringUtil.writeUTF(out, this.Trigger);
	}
}
