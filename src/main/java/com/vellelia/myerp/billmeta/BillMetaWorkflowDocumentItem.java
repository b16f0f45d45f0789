package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaWorkflowDocumentItem extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaWorkflowDocumentItem() {
	}

	public int DocType;
	public String MidDocCreaterClassPath;
	public String UIProxyClassPath;

	@Override
	public String getMetaName() {
		return "BillMetaWorkflowDocumentItem";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.DocType = XMLPropertyBag.readAttributeInt(element, "DocType", 0);
		this.MidDocCreaterClassPath = XMLPropertyBag.readAttribute(element, "MidDocCreaterClassPath", (String) null);
		this.UIProxyClassPath = XMLPropertyBag.readAttribute(element, "UIProxyClassPath", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "DocType", Integer.valueOf(this.DocType), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "MidDocCreaterClassPath", this.MidDocCreaterClassPath, (String) null);
		XMLPropertyBag.writeAttribute(element, "UIProxyClassPath", this.UIProxyClassPath, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.DocType = in.readInt();
		this.MidDocCreaterClassPath = StringUtil.readUTF(in);
		this.UIProxyClassPath = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.DocType);
		StringUtil.writeUTF(out, this.MidDocCreaterClassPath);
		StringUtil.writeUTF(out, this.UIProxyClassPath);
	}
}
