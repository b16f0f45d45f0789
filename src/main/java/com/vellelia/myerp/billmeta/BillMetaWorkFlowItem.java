/*
 * Represents one workflow step: an operation key applied in a status, with optional conditions,
 * holding its BillMetaWFResult entries as child elements. The XML path reads the step's
 * attributes, taking the result count from ResultItemCount, and then lets the base collection load
 * the results. The stream path writes the attributes and the stored ResultCount, then the real
 * result count and each result. ResultCount bounds StatusInNextStatus and getAllWFResult, so it
 * has to agree with the number of results held.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaWorkFlowItem extends GenericNoKeyCollection<BillMetaWFResult> implements Externalizable{
	
	private static String METANAME = "BillMetaWorkFlowItem";
	public String getMetaName() {
		return METANAME;
	}
	private static final long serialVersionUID = 1L;
	public BillMetaWorkFlowItem() {
		super(BillMetaWFResult.class, XML_ELEMENTKEY);
	}	
	public BillMetaWorkFlowItem(XMLPropertyBagBaseObject parent) {
		super(BillMetaWFResult.class, XML_ELEMENTKEY);
		this.setParentItem(parent);
	}

	
	public boolean StatusInNextStatus(String sCheckStatus) {
		// Answers whether sCheckStatus is a status this step can lead to. With one result, its
		// NextStatusKey is compared ignoring case. With several, a result has to name the status
		// and the step's own StatusKey has to differ from it. For example, StatusKey A with
		// results to A and B gives true for B and false for A, while StatusKey A with a single
		// result to A gives true for A.
		if (this.ResultCount == 0) {
			return false;
		}
		else if (this.ResultCount == 1) {
			if (this.Item(0).NextStatusKey.equalsIgnoreCase(sCheckStatus))
				return true;
		} else {
			for (int l = 0; l < this.ResultCount; l++) {
				if (this.Item(l).NextStatusKey.equals(sCheckStatus) && this.StatusKey.equals(sCheckStatus) == false)
					return true;
			}
		}
		return false;
	}

	public void ReadProperties(Document doc, Element element, int flag) {
		this.StatusKey = XMLPropertyBag.readAttribute(element, "StatusKey", "");
		this.SQLCondition = XMLPropertyBag.readAttribute(element, "SQLCondition", "");
		this.Condition = XMLPropertyBag.readAttribute(element, "Condition", "");
		this.OptKey = XMLPropertyBag.readAttribute(element, "OptKey", "");
		this.ResultCount = XMLPropertyBag.readAttributeInt(element, "ResultItemCount", 0);
		
		super.ReadProperties(doc, element, flag);
	}

	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "StatusKey", this.StatusKey, "");
		XMLPropertyBag.writeAttribute(element, "SQLCondition", this.SQLCondition, "");
		XMLPropertyBag.writeAttribute(element, "Condition", this.Condition, null);
		XMLPropertyBag.writeAttribute(element, "OptKey", this.OptKey, null);
		XMLPropertyBag.writeAttribute(element, "ResultItemCount", this.ResultCount, null);
		super.WriteProperties(doc, element, flag);
	}

	/**
	 * 获的所有的BillMetaWFResult对象
	 * @param aItems
	 * @return
	 */
	public Integer getAllWFResult(ArrayList<BillMetaWFResult> aItems) {
		// Appends the first ResultCount results to the caller's list without clearing it and
		// returns that count.
		for (int l = 0; l < this.ResultCount; l++) aItems.add(this.Item(l));
		return this.ResultCount;
	}



	private static String XML_ELEMENTKEY = "BillMetaWFResult";
	public String StatusKey; 
	public String Condition;
	public String SQLCondition;
	public String OptKey;
	public int ResultCount;

	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
		this.StatusKey = StringUtil.readUTF(in);
		this.Condition = StringUtil.readUTF(in);
		this.SQLCondition = StringUtil.readUTF(in);
		this.OptKey = StringUtil.readUTF(in);
		// ResultCount is kept as stored; Add is not overridden in this class, so adding the
		// results below leaves it unchanged.
		this.ResultCount = in.readInt();
		
		int count = in.readInt();
		for (int i=0; i<count; i++){
			BillMetaWFResult r = new BillMetaWFResult(this);
			r.readExternal(in);
			this.Add(r);
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.StatusKey);
		StringUtil.writeUTF(out, this.Condition);
		StringUtil.writeUTF(out, this.SQLCondition);
		StringUtil.writeUTF(out, this.OptKey);
		out.writeInt(this.ResultCount);
		
		out.writeInt(this.Count());
		for (BillMetaWFResult r : this.values()){
			r.writeExternal(out);
		}
		
	}
}
