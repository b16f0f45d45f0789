package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaFeedback extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaFeedback() {
	}

	public String BillDetailTableName;
	public String BillFieldColumnName;
	public String BillFieldKey;
	public String BillKey;
	public String FeedbackCondition;
	public EBillFeedbackMode FeedbackMode;

	public String MgtFieldColumnName;
	public String MgtFieldKey;

	@Override
	public String getMetaName() {
		return "BillMetaFeedback";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.BillDetailTableName = XMLPropertyBag.readAttribute(element, "BillDetailTableName", (String) null);
		this.BillFieldColumnName = XMLPropertyBag.readAttribute(element, "BillFieldColumnName", (String) null);
		this.BillFieldKey = XMLPropertyBag.readAttribute(element, "BillFieldKey", (String) null);
		this.BillKey = XMLPropertyBag.readAttribute(element, "BillKey", (String) null);
		this.FeedbackCondition = XMLPropertyBag.readAttribute(element, "FeedbackCondition", (String) null);
		String sFeedbackMode = XMLPropertyBag.readAttribute(element, "FeedbackMode", (String) null);
		this.FeedbackMode = sFeedbackMode == null ? null : EBillFeedbackMode.parse(sFeedbackMode);
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		this.MgtFieldColumnName = XMLPropertyBag.readAttribute(element, "MgtFieldColumnName", (String) null);
		this.MgtFieldKey = XMLPropertyBag.readAttribute(element, "MgtFieldKey", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "BillDetailTableName", this.BillDetailTableName, (String) null);
		XMLPropertyBag.writeAttribute(element, "BillFieldColumnName", this.BillFieldColumnName, (String) null);
		XMLPropertyBag.writeAttribute(element, "BillFieldKey", this.BillFieldKey, (String) null);
		XMLPropertyBag.writeAttribute(element, "BillKey", this.BillKey, (String) null);
		XMLPropertyBag.writeAttribute(element, "FeedbackCondition", this.FeedbackCondition, (String) null);
		if (this.FeedbackMode != null) {
			XMLPropertyBag.writeAttribute(element, "FeedbackMode", this.FeedbackMode.toString());
		}
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		XMLPropertyBag.writeAttribute(element, "MgtFieldColumnName", this.MgtFieldColumnName, (String) null);
		XMLPropertyBag.writeAttribute(element, "MgtFieldKey", this.MgtFieldKey, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.BillDetailTableName = StringUtil.readUTF(in);
		this.BillFieldColumnName = StringUtil.readUTF(in);
		this.BillFieldKey = StringUtil.readUTF(in);
		this.BillKey = StringUtil.readUTF(in);
		this.FeedbackCondition = StringUtil.readUTF(in);
		this.Key = StringUtil.readUTF(in);
		this.MgtFieldColumnName = StringUtil.readUTF(in);
		this.MgtFieldKey = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.BillDetailTableName);
		StringUtil.writeUTF(out, this.BillFieldColumnName);
		StringUtil.writeUTF(out, this.BillFieldKey);
		StringUtil.writeUTF(out, this.BillKey);
		StringUtil.writeUTF(out, this.FeedbackCondition);
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.MgtFieldColumnName);
		StringUtil.writeUTF(out, this.MgtFieldKey);
	}
}
