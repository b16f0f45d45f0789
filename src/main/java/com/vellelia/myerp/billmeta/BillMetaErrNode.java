package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;

public class BillMetaErrNode extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaErrNode() {
	}

	public BillMetaErrNode(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public String Description;
	public String Formula;

	@Override
	public String getMetaName() {
		return "BillMetaErrNode";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Description = XMLPropertyBag.readAttribute(element, "Description", (String) null);
		this.Formula = XMLPropertyBag.readAttribute(element, "Formula", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Description", this.Description, (String) null);
		XMLPropertyBag.writeAttribute(element, "Formula", this.Formula, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Description = StringUtil.readUTF(in);
		this.Formula = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Description);
		StringUtil.writeUTF(out, this.Formula);
	}
}
