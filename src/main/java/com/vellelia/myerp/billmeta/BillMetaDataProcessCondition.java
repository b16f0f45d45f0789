package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A condition of a data process step: when Condition is true, the rows found by Find get the
 * triggers vTrigger; when Find finds nothing, noFoundTriggers run instead. Triggers are stored as
 * "field=formula;..." like the triggers of a field.
 */
public class BillMetaDataProcessCondition extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaDataProcessCondition() {
	}

	public String Condition = "";
	public String Find = "";
	public TBillFieldTrigger[] noFoundTriggers;
	public TBillFieldTrigger[] vTrigger;

	private static TBillFieldTrigger[] toTriggers(String text) {
		return StringUtil.isBlankOrNull(text) ? null : BillHelper.GetTBillFieldtriggerArrayFromStr(text);
	}

	@Override
	public String getMetaName() {
		return "BillMetaDataProcessCondition";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Condition = XMLPropertyBag.readAttribute(element, "Condition", "");
		this.Find = XMLPropertyBag.readAttribute(element, "Find", "");
		this.vTrigger = toTriggers(XMLPropertyBag.readAttribute(element, "Triggers", ""));
		this.noFoundTriggers = toTriggers(XMLPropertyBag.readAttribute(element, "NoFoundTriggers", ""));
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Condition", this.Condition, "");
		XMLPropertyBag.writeAttribute(element, "Find", this.Find, "");
		XMLPropertyBag.writeAttribute(element, "Triggers", BillHelper.GetTBillFieldtriggerArrayStr(this.vTrigger), "");
		XMLPropertyBag.writeAttribute(element, "NoFoundTriggers", BillHelper.GetTBillFieldtriggerArrayStr(this.noFoundTriggers), "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Condition = StringUtil.readUTF(in);
		this.Find = StringUtil.readUTF(in);
		this.vTrigger = toTriggers(StringUtil.readUTF(in));
		this.noFoundTriggers = toTriggers(StringUtil.readUTF(in));
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Condition);
		StringUtil.writeUTF(out, this.Find);
		StringUtil.writeUTF(out, BillHelper.GetTBillFieldtriggerArrayStr(this.vTrigger));
		StringUtil.writeUTF(out, BillHelper.GetTBillFieldtriggerArrayStr(this.noFoundTriggers));
	}
}
