package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.workflow.common.transmission.WorkItem;

public class BillMetaUIOpt extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaUIOpt() {
	}

	public BillMetaUIOpt(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	// A work item's button (BillUIForm) finishes its item once its action has run; the buttons that
	// must not (data maps) set it false.
	public boolean AutoCommitWorkItem = true;
	public boolean CanBeReserve;
	public String CanGray;
	public String Caption;
	public String Checked;
	public boolean DataAffect;
	public String Icon;
	public boolean IsInExternalWorkflow;
	public boolean IsInWorkFlow;
	public String LogFormula;
	public boolean MultiAllow;
	public boolean NeedRowCheck;
	public String ObjectCategory;
	public EBillUIOptType OptType;
	public String PreCondition;
	public String ReserveCaption;
	public String ReserveIcon;
	public String ReservePreCondition;
	public String ShortCuts;
	public String ShortCuts2;
	public String checkRule;
	public String runAsExp;
	public transient DataMapInfo tempDataMapInfo;

	/**
	 * The work item this operation was started for; kept only while the form runs.
	 */
	private transient WorkItem metaUIOptContext;

	public Object getMetaUIOptContext() {
		return metaUIOptContext;
	}

	public void setMetaUIOptContext(WorkItem workItem) {
		this.metaUIOptContext = workItem;
	}

	@Override
	public String getMetaName() {
		return "BillMetaUIOpt";
	}

	/**
	 * 子操作Key，以分号分隔，如 "Save;Audit(1);"
	 */
	private String subOptKeys = "";

	/**
	 * 子操作对应的数据序号，以分号分隔
	 */
	private String subOptDataIdxes = "";

	public String[] GetSubOptKeys() {
		return splitList(subOptKeys);
	}

	public void SetSubOptKeys(String keys) {
		this.subOptKeys = keys == null ? "" : keys;
	}

	/**
	 * The data index of each sub operation; a missing or empty entry is 0.
	 */
	public Integer[] GetSubOptDataIdxes() {
		String[] keys = GetSubOptKeys();
		String[] idxes = subOptDataIdxes == null ? new String[0] : subOptDataIdxes.split(";", -1);
		Integer[] result = new Integer[keys.length];
		for (int i = 0; i < keys.length; i++) {
			int idx = 0;
			if (i < idxes.length && idxes[i].trim().length() > 0) {
				try {
					idx = Integer.parseInt(idxes[i].trim());
				} catch (NumberFormatException e) {
					idx = 0;
				}
			}
			result[i] = Integer.valueOf(idx);
		}
		return result;
	}

	public void SetSubOptDataIdxes(String idxes) {
		this.subOptDataIdxes = idxes == null ? "" : idxes;
	}

	public int getSubOptCount() {
		return GetSubOptKeys().length;
	}

	public String getSubOpt(int index) {
		return GetSubOptKeys()[index];
	}

	/**
	 * Splits on ';' outside brackets and quotes, dropping empty entries.
	 */
	private static String[] splitList(String s) {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		if (s != null) {
			StringBuilder cur = new StringBuilder();
			int depth = 0;
			boolean quoted = false;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"') {
					quoted = !quoted;
				} else if (!quoted && c == '(') {
					depth++;
				} else if (!quoted && c == ')') {
					depth--;
				} else if (!quoted && depth == 0 && c == ';') {
					if (cur.toString().trim().length() > 0) {
						list.add(cur.toString().trim());
					}
					cur.setLength(0);
					continue;
				}
				cur.append(c);
			}
			if (cur.toString().trim().length() > 0) {
				list.add(cur.toString().trim());
			}
		}
		return list.toArray(new String[0]);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.subOptKeys = XMLPropertyBag.readAttribute(element, "SubOptKeys", "");
		this.subOptDataIdxes = XMLPropertyBag.readAttribute(element, "SubOptDataIdxes", "");
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		this.AutoCommitWorkItem = XMLPropertyBag.readAttribute(element, "AutoCommitWorkItem", false);
		this.CanBeReserve = XMLPropertyBag.readAttribute(element, "CanBeReserve", false);
		this.CanGray = XMLPropertyBag.readAttribute(element, "CanGray", (String) null);
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", (String) null);
		this.Checked = XMLPropertyBag.readAttribute(element, "Checked", (String) null);
		this.DataAffect = XMLPropertyBag.readAttribute(element, "DataAffect", false);
		this.Icon = XMLPropertyBag.readAttribute(element, "Icon", (String) null);
		this.IsInExternalWorkflow = XMLPropertyBag.readAttribute(element, "IsInExternalWorkflow", false);
		this.IsInWorkFlow = XMLPropertyBag.readAttribute(element, "IsInWorkFlow", false);
		this.LogFormula = XMLPropertyBag.readAttribute(element, "LogFormula", (String) null);
		this.MultiAllow = XMLPropertyBag.readAttribute(element, "MultiAllow", false);
		this.NeedRowCheck = XMLPropertyBag.readAttribute(element, "NeedRowCheck", false);
		this.ObjectCategory = XMLPropertyBag.readAttribute(element, "ObjectCategory", (String) null);
		this.PreCondition = XMLPropertyBag.readAttribute(element, "PreCondition", (String) null);
		this.ReserveCaption = XMLPropertyBag.readAttribute(element, "ReserveCaption", (String) null);
		this.ReserveIcon = XMLPropertyBag.readAttribute(element, "ReserveIcon", (String) null);
		this.ReservePreCondition = XMLPropertyBag.readAttribute(element, "ReservePreCondition", (String) null);
		this.ShortCuts = XMLPropertyBag.readAttribute(element, "ShortCuts", (String) null);
		this.ShortCuts2 = XMLPropertyBag.readAttribute(element, "ShortCuts2", (String) null);
		this.checkRule = XMLPropertyBag.readAttribute(element, "checkRule", (String) null);
		this.runAsExp = XMLPropertyBag.readAttribute(element, "runAsExp", (String) null);
		int optType = XMLPropertyBag.readAttributeInt(element, "OptType", EBillUIOptType.ConstDEFAULT);
		this.OptType = optType == EBillUIOptType.ConstDEFAULT ? null : EBillUIOptType.getObject(optType);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "SubOptKeys", this.subOptKeys, "");
		XMLPropertyBag.writeAttribute(element, "SubOptDataIdxes", this.subOptDataIdxes, "");
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		XMLPropertyBag.writeAttribute(element, "AutoCommitWorkItem", Boolean.valueOf(this.AutoCommitWorkItem), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "CanBeReserve", Boolean.valueOf(this.CanBeReserve), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "CanGray", this.CanGray, (String) null);
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, (String) null);
		XMLPropertyBag.writeAttribute(element, "Checked", this.Checked, (String) null);
		XMLPropertyBag.writeAttribute(element, "DataAffect", Boolean.valueOf(this.DataAffect), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Icon", this.Icon, (String) null);
		XMLPropertyBag.writeAttribute(element, "IsInExternalWorkflow", Boolean.valueOf(this.IsInExternalWorkflow), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsInWorkFlow", Boolean.valueOf(this.IsInWorkFlow), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "LogFormula", this.LogFormula, (String) null);
		XMLPropertyBag.writeAttribute(element, "MultiAllow", Boolean.valueOf(this.MultiAllow), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "NeedRowCheck", Boolean.valueOf(this.NeedRowCheck), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "ObjectCategory", this.ObjectCategory, (String) null);
		XMLPropertyBag.writeAttribute(element, "PreCondition", this.PreCondition, (String) null);
		XMLPropertyBag.writeAttribute(element, "ReserveCaption", this.ReserveCaption, (String) null);
		XMLPropertyBag.writeAttribute(element, "ReserveIcon", this.ReserveIcon, (String) null);
		XMLPropertyBag.writeAttribute(element, "ReservePreCondition", this.ReservePreCondition, (String) null);
		XMLPropertyBag.writeAttribute(element, "ShortCuts", this.ShortCuts, (String) null);
		XMLPropertyBag.writeAttribute(element, "ShortCuts2", this.ShortCuts2, (String) null);
		XMLPropertyBag.writeAttribute(element, "checkRule", this.checkRule, (String) null);
		XMLPropertyBag.writeAttribute(element, "runAsExp", this.runAsExp, (String) null);
		if (this.OptType != null) {
			XMLPropertyBag.writeAttribute(element, "OptType", Integer.valueOf(this.OptType.get()), Integer.valueOf(EBillUIOptType.ConstDEFAULT));
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.subOptKeys = StringUtil.readUTF(in);
		this.subOptDataIdxes = StringUtil.readUTF(in);
		this.Key = StringUtil.readUTF(in);
		this.AutoCommitWorkItem = in.readBoolean();
		this.CanBeReserve = in.readBoolean();
		this.CanGray = StringUtil.readUTF(in);
		this.Caption = StringUtil.readUTF(in);
		this.Checked = StringUtil.readUTF(in);
		this.DataAffect = in.readBoolean();
		this.Icon = StringUtil.readUTF(in);
		this.IsInExternalWorkflow = in.readBoolean();
		this.IsInWorkFlow = in.readBoolean();
		this.LogFormula = StringUtil.readUTF(in);
		this.MultiAllow = in.readBoolean();
		this.NeedRowCheck = in.readBoolean();
		this.ObjectCategory = StringUtil.readUTF(in);
		this.PreCondition = StringUtil.readUTF(in);
		this.ReserveCaption = StringUtil.readUTF(in);
		this.ReserveIcon = StringUtil.readUTF(in);
		this.ReservePreCondition = StringUtil.readUTF(in);
		this.ShortCuts = StringUtil.readUTF(in);
		this.ShortCuts2 = StringUtil.readUTF(in);
		this.checkRule = StringUtil.readUTF(in);
		this.runAsExp = StringUtil.readUTF(in);
		int optType = in.readInt();
		this.OptType = optType == EBillUIOptType.ConstDEFAULT ? null : EBillUIOptType.getObject(optType);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.subOptKeys);
		StringUtil.writeUTF(out, this.subOptDataIdxes);
		StringUtil.writeUTF(out, this.Key);
		out.writeBoolean(this.AutoCommitWorkItem);
		out.writeBoolean(this.CanBeReserve);
		StringUtil.writeUTF(out, this.CanGray);
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.Checked);
		out.writeBoolean(this.DataAffect);
		StringUtil.writeUTF(out, this.Icon);
		out.writeBoolean(this.IsInExternalWorkflow);
		out.writeBoolean(this.IsInWorkFlow);
		StringUtil.writeUTF(out, this.LogFormula);
		out.writeBoolean(this.MultiAllow);
		out.writeBoolean(this.NeedRowCheck);
		StringUtil.writeUTF(out, this.ObjectCategory);
		StringUtil.writeUTF(out, this.PreCondition);
		StringUtil.writeUTF(out, this.ReserveCaption);
		StringUtil.writeUTF(out, this.ReserveIcon);
		StringUtil.writeUTF(out, this.ReservePreCondition);
		StringUtil.writeUTF(out, this.ShortCuts);
		StringUtil.writeUTF(out, this.ShortCuts2);
		StringUtil.writeUTF(out, this.checkRule);
		StringUtil.writeUTF(out, this.runAsExp);
		out.writeInt(this.OptType == null ? EBillUIOptType.ConstDEFAULT : this.OptType.get());
	}
}
