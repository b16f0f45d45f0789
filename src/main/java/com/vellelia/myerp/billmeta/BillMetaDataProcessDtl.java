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
 * One step of a data process: the rows it takes (DataFilter), how they are grouped and sorted,
 * and the conditions tried on each group, the first true one being applied.
 */
public class BillMetaDataProcessDtl extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaDataProcessDtl() {
		BillMetaDataProcessConditions = new BillMetaDataProcessConditions(this);
	}

	public BillMetaDataProcessDtl(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	public BillMetaDataProcessConditions BillMetaDataProcessConditions;
	public String DataFilter = "";
	public String GroupFldKeys = "";
	public String Sort = "";

	@Override
	public String getMetaName() {
		return "BillMetaDataProcessDtl";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.DataFilter = XMLPropertyBag.readAttribute(element, "DataFilter", "");
		this.GroupFldKeys = XMLPropertyBag.readAttribute(element, "GroupFldKeys", "");
		this.Sort = XMLPropertyBag.readAttribute(element, "Sort", "");
		this.BillMetaDataProcessConditions = new BillMetaDataProcessConditions(this);
		XMLPropertyBag.readProperties(doc, "BillMetaDataProcessConditions", element, this.BillMetaDataProcessConditions, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "DataFilter", this.DataFilter, "");
		XMLPropertyBag.writeAttribute(element, "GroupFldKeys", this.GroupFldKeys, "");
		XMLPropertyBag.writeAttribute(element, "Sort", this.Sort, "");
		XMLPropertyBag.writeProperties(doc, "BillMetaDataProcessConditions", element, this.BillMetaDataProcessConditions, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.DataFilter = StringUtil.readUTF(in);
		this.GroupFldKeys = StringUtil.readUTF(in);
		this.Sort = StringUtil.readUTF(in);
		this.BillMetaDataProcessConditions = new BillMetaDataProcessConditions(this);
		this.BillMetaDataProcessConditions.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.DataFilter);
		StringUtil.writeUTF(out, this.GroupFldKeys);
		StringUtil.writeUTF(out, this.Sort);
		this.BillMetaDataProcessConditions.writeExternal(out);
	}
}
