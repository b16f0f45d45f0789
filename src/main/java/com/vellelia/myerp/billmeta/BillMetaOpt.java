package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaOpt extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaOpt() {
	}

	public BillMetaOpt(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public boolean CanBeReserve;
	public String CheckRules;
	public boolean OptInMulti;
	public boolean OptInUI;
	public String OptProgID;
	public String PreCondition;
	public String ReserveCheckRules;
	public String ReservePreCondition;


	private TBillFieldTrigger[] preTriggers;

	private TBillFieldTrigger[] postTriggers;

	/**
	 * The triggers run after the operation, stored as "field=formula;...".
	 */
	public TBillFieldTrigger[] getPostTriggers() {
		return postTriggers;
	}

	/**
	 * The triggers run before the operation.
	 */
	public TBillFieldTrigger[] getPreTriggers() {
		return preTriggers;
	}

	public void setPostTriggers(TBillFieldTrigger[] triggers) {
		this.postTriggers = triggers;
	}

	public void setPreTriggers(TBillFieldTrigger[] triggers) {
		this.preTriggers = triggers;
	}

	private static TBillFieldTrigger[] toTriggers(String text) {
		return StringUtil.isBlankOrNull(text) ? null : BillHelper.GetTBillFieldtriggerArrayFromStr(text);
	}

	@Override
	public String getMetaName() {
		return "BillMetaOpt";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		this.CanBeReserve = XMLPropertyBag.readAttribute(element, "CanBeReserve", false);
		this.CheckRules = XMLPropertyBag.readAttribute(element, "CheckRules", (String) null);
		this.OptInMulti = XMLPropertyBag.readAttribute(element, "OptInMulti", false);
		this.OptInUI = XMLPropertyBag.readAttribute(element, "OptInUI", false);
		this.OptProgID = XMLPropertyBag.readAttribute(element, "OptProgID", (String) null);
		this.PreCondition = XMLPropertyBag.readAttribute(element, "PreCondition", (String) null);
		this.ReserveCheckRules = XMLPropertyBag.readAttribute(element, "ReserveCheckRules", (String) null);
		this.ReservePreCondition = XMLPropertyBag.readAttribute(element, "ReservePreCondition", (String) null);
		this.preTriggers = toTriggers(XMLPropertyBag.readAttribute(element, "PreTriggers", ""));
		this.postTriggers = toTriggers(XMLPropertyBag.readAttribute(element, "PostTriggers", ""));
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		XMLPropertyBag.writeAttribute(element, "CanBeReserve", Boolean.valueOf(this.CanBeReserve), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "CheckRules", this.CheckRules, (String) null);
		XMLPropertyBag.writeAttribute(element, "OptInMulti", Boolean.valueOf(this.OptInMulti), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "OptInUI", Boolean.valueOf(this.OptInUI), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "OptProgID", this.OptProgID, (String) null);
		XMLPropertyBag.writeAttribute(element, "PreCondition", this.PreCondition, (String) null);
		XMLPropertyBag.writeAttribute(element, "ReserveCheckRules", this.ReserveCheckRules, (String) null);
		XMLPropertyBag.writeAttribute(element, "ReservePreCondition", this.ReservePreCondition, (String) null);
		XMLPropertyBag.writeAttribute(element, "PreTriggers", BillHelper.GetTBillFieldtriggerArrayStr(this.preTriggers), "");
		XMLPropertyBag.writeAttribute(element, "PostTriggers", BillHelper.GetTBillFieldtriggerArrayStr(this.postTriggers), "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.CanBeReserve = in.readBoolean();
		this.CheckRules = StringUtil.readUTF(in);
		this.OptInMulti = in.readBoolean();
		this.OptInUI = in.readBoolean();
		this.OptProgID = StringUtil.readUTF(in);
		this.PreCondition = StringUtil.readUTF(in);
		this.ReserveCheckRules = StringUtil.readUTF(in);
		this.ReservePreCondition = StringUtil.readUTF(in);
		this.preTriggers = toTriggers(StringUtil.readUTF(in));
		this.postTriggers = toTriggers(StringUtil.readUTF(in));
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		out.writeBoolean(this.CanBeReserve);
		StringUtil.writeUTF(out, this.CheckRules);
		out.writeBoolean(this.OptInMulti);
		out.writeBoolean(this.OptInUI);
		StringUtil.writeUTF(out, this.OptProgID);
		StringUtil.writeUTF(out, this.PreCondition);
		StringUtil.writeUTF(out, this.ReserveCheckRules);
		StringUtil.writeUTF(out, this.ReservePreCondition);
		StringUtil.writeUTF(out, BillHelper.GetTBillFieldtriggerArrayStr(this.preTriggers));
		StringUtil.writeUTF(out, BillHelper.GetTBillFieldtriggerArrayStr(this.postTriggers));
	}
}
