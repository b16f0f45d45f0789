package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import java.util.ArrayList;

/**
 * A push (下推) edge from the source bill to the target bill. The pushed fields are kept as three
 * parallel lists separated by ";": source keys, target keys and whether the pushed value may be
 * changed ("True"/"False"). The first pair is the focus pair whose amount is pushed.
 */
public class BillMetaEdge extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaEdge() {
	}

	public BillMetaEdge(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public String CanBeOverFormula = "";
	public boolean Enable = true;
	public String FocusFldPushValue = "";
	public boolean HasDefaultPushValue;
	public boolean IsAssimilation;
	public int Key2ID;
	public String MapCondition = "";
	public String SrcBillKey = "";
	public String TgtBillKey = "";
	public boolean hasFocusFld;
	public String m_sMaxPushFormula = "";
	public String m_sMinPushFormula = "";
	private String srcFieldKeys = "";
	private String tgtFieldKeys = "";
	private String fieldCanBeChange = "";

	public void SetFieldKeys(String srcKeys, String tgtKeys, String canBeChange) {
		this.srcFieldKeys = srcKeys == null ? "" : srcKeys;
		this.tgtFieldKeys = tgtKeys == null ? "" : tgtKeys;
		this.fieldCanBeChange = canBeChange == null ? "" : canBeChange;
	}

	private static ArrayList<String> splitKeys(String keys) {
		ArrayList<String> ret = new ArrayList<String>();
		if (keys == null || keys.length() == 0) {
			return ret;
		}
		for (String key : keys.split(";", -1)) {
			ret.add(key.trim());
		}
		return ret;
	}

	/**
	 * Fills canBeChange with one flag per field pair and returns the stored list.
	 */
	public String getFieldCanBeChange(ArrayList<Boolean> canBeChange) {
		canBeChange.clear();
		for (String flag : splitKeys(fieldCanBeChange)) {
			canBeChange.add(Boolean.valueOf("True".equalsIgnoreCase(flag) || "1".equals(flag)));
		}
		return fieldCanBeChange;
	}

	/**
	 * Fills the source and target keys of the field pairs and returns the number of pairs.
	 */
	public int getFieldKeys(ArrayList<String> srcKeys, ArrayList<String> tgtKeys) {
		srcKeys.clear();
		srcKeys.addAll(splitKeys(srcFieldKeys));
		tgtKeys.clear();
		tgtKeys.addAll(splitKeys(tgtFieldKeys));
		return Math.min(srcKeys.size(), tgtKeys.size());
	}

	private String mapDataTerm() {
		return "-MapData(\"" + TgtBillKey + "\")";
	}

	/**
	 * The most that may still be pushed: the max formula (by default what the source node of the
	 * map tree holds, MapData of the source bill) less what was pushed to the target already. The
	 * designer stores the formula without that term.
	 */
	public String getMaxPushFormula() {
		String formula = m_sMaxPushFormula;
		if (StringUtil.isBlankOrNull(formula)) {
			formula = "MapData(\"" + SrcBillKey + "\")";
		}
		return formula + mapDataTerm();
	}

	/**
	 * The least that must be pushed; "0" when no formula is set.
	 */
	public String getMinPushFormula() {
		if (StringUtil.isBlankOrNull(m_sMinPushFormula)) {
			return "0";
		}
		return m_sMinPushFormula + mapDataTerm();
	}

	public ArrayList getSrcFieldKeys() {
		return splitKeys(srcFieldKeys);
	}

	public ArrayList<String> getTgtFieldKeys() {
		return splitKeys(tgtFieldKeys);
	}

	/**
	 * The table of the bill that holds the focus field, 0 (the head) without a focus field.
	 */
	private int focusTableIndex(String billKey, String fieldKeys) {
		ArrayList<String> keys = splitKeys(fieldKeys);
		if (!hasFocusFld || keys.isEmpty() || keys.get(0).length() == 0) {
			return 0;
		}
		BillMetaData metaData = getParentMetaData();
		if (metaData == null || metaData.MetaTables == null || !metaData.MetaTables.exists(billKey)) {
			return 0;
		}
		BillMetaField field = metaData.MetaTables.Item(billKey).getLinkedTable().MetaFields.Item(keys.get(0));
		return field == null ? 0 : field.getDBLocation();
	}

	public int getSrcTableIndex() {
		return focusTableIndex(SrcBillKey, srcFieldKeys);
	}

	public int getTgtTableIndex() {
		return focusTableIndex(TgtBillKey, tgtFieldKeys);
	}

	public boolean hasFocusFld() {
		return hasFocusFld;
	}

	/**
	 * The same push as a map relation of the newer data map, with the push limits carried over.
	 */
	public MapMetaRelation toMapRelation() {
		MapMetaRelation relation = new MapMetaRelation();
		relation.Key = this.Key;
		relation.Caption = this.Key;
		relation.srcBillKey = this.SrcBillKey;
		relation.tgtBillKey = this.TgtBillKey;
		MapMetaLinkedRelation linked = new MapMetaLinkedRelation(this.Key, this.Key);
		linked.SrcBillKey = this.SrcBillKey;
		linked.TgtBillKey = this.TgtBillKey;
		if (!StringUtil.isBlankOrNull(m_sMinPushFormula)) {
			linked.MinPushValue = m_sMinPushFormula;
		}
		if (!StringUtil.isBlankOrNull(m_sMaxPushFormula)) {
			linked.MaxPushValue = m_sMaxPushFormula;
		}
		relation.setMapMetaLinkedRelation(linked);
		return relation;
	}

	@Override
	public String getMetaName() {
		return "BillMetaEdge";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.CanBeOverFormula = XMLPropertyBag.readAttribute(element, "CanBeOverFormula", "");
		this.Enable = XMLPropertyBag.readAttribute(element, "Enable", true);
		this.FocusFldPushValue = XMLPropertyBag.readAttribute(element, "FocusFldPushValue", "");
		this.HasDefaultPushValue = XMLPropertyBag.readAttribute(element, "HasDefaultPushValue", false);
		this.IsAssimilation = XMLPropertyBag.readAttribute(element, "IsAssimilation", false);
		this.Key2ID = XMLPropertyBag.readAttributeInt(element, "ID", 0);
		this.MapCondition = XMLPropertyBag.readAttribute(element, "MapCondition", "");
		this.SrcBillKey = XMLPropertyBag.readAttribute(element, "SrcBillKey", "");
		this.TgtBillKey = XMLPropertyBag.readAttribute(element, "TgtBillKey", "");
		this.hasFocusFld = XMLPropertyBag.readAttribute(element, "HasFocusFld", false);
		this.m_sMaxPushFormula = XMLPropertyBag.readAttribute(element, "MaxPushFormula", "");
		this.m_sMinPushFormula = XMLPropertyBag.readAttribute(element, "MinPushFormula", "");
		this.srcFieldKeys = XMLPropertyBag.readAttribute(element, "SrcFieldKeys", "");
		this.tgtFieldKeys = XMLPropertyBag.readAttribute(element, "TgtFieldKeys", "");
		this.fieldCanBeChange = XMLPropertyBag.readAttribute(element, "FieldCanBeChange", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "CanBeOverFormula", this.CanBeOverFormula, "");
		XMLPropertyBag.writeAttribute(element, "Enable", Boolean.valueOf(this.Enable), Boolean.TRUE);
		XMLPropertyBag.writeAttribute(element, "FocusFldPushValue", this.FocusFldPushValue, "");
		XMLPropertyBag.writeAttribute(element, "HasDefaultPushValue", Boolean.valueOf(this.HasDefaultPushValue), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsAssimilation", Boolean.valueOf(this.IsAssimilation), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "ID", Integer.valueOf(this.Key2ID), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "MapCondition", this.MapCondition, "");
		XMLPropertyBag.writeAttribute(element, "SrcBillKey", this.SrcBillKey, "");
		XMLPropertyBag.writeAttribute(element, "TgtBillKey", this.TgtBillKey, "");
		XMLPropertyBag.writeAttribute(element, "HasFocusFld", Boolean.valueOf(this.hasFocusFld), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "MaxPushFormula", this.m_sMaxPushFormula, "");
		XMLPropertyBag.writeAttribute(element, "MinPushFormula", this.m_sMinPushFormula, "");
		XMLPropertyBag.writeAttribute(element, "SrcFieldKeys", this.srcFieldKeys, "");
		XMLPropertyBag.writeAttribute(element, "TgtFieldKeys", this.tgtFieldKeys, "");
		XMLPropertyBag.writeAttribute(element, "FieldCanBeChange", this.fieldCanBeChange, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.CanBeOverFormula = StringUtil.readUTF(in);
		this.Enable = in.readBoolean();
		this.FocusFldPushValue = StringUtil.readUTF(in);
		this.HasDefaultPushValue = in.readBoolean();
		this.IsAssimilation = in.readBoolean();
		this.Key2ID = in.readInt();
		this.MapCondition = StringUtil.readUTF(in);
		this.SrcBillKey = StringUtil.readUTF(in);
		this.TgtBillKey = StringUtil.readUTF(in);
		this.hasFocusFld = in.readBoolean();
		this.m_sMaxPushFormula = StringUtil.readUTF(in);
		this.m_sMinPushFormula = StringUtil.readUTF(in);
		this.srcFieldKeys = StringUtil.readUTF(in);
		this.tgtFieldKeys = StringUtil.readUTF(in);
		this.fieldCanBeChange = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.CanBeOverFormula);
		out.writeBoolean(this.Enable);
		StringUtil.writeUTF(out, this.FocusFldPushValue);
		out.writeBoolean(this.HasDefaultPushValue);
		out.writeBoolean(this.IsAssimilation);
		out.writeInt(this.Key2ID);
		StringUtil.writeUTF(out, this.MapCondition);
		StringUtil.writeUTF(out, this.SrcBillKey);
		StringUtil.writeUTF(out, this.TgtBillKey);
		out.writeBoolean(this.hasFocusFld);
		StringUtil.writeUTF(out, this.m_sMaxPushFormula);
		StringUtil.writeUTF(out, this.m_sMinPushFormula);
		StringUtil.writeUTF(out, this.srcFieldKeys);
		StringUtil.writeUTF(out, this.tgtFieldKeys);
		StringUtil.writeUTF(out, this.fieldCanBeChange);
	}
}
