package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaWorkflowFunExtendItem extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaWorkflowFunExtendItem() {
	}

	public String ImplClass;

	@Override
	public String getMetaName() {
		return "BillMetaWorkflowFunExtendItem";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.ImplClass = XMLPropertyBag.readAttribute(element, "ImplClass", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "ImplClass", this.ImplClass, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.ImplClass = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.ImplClass);
	}
}
