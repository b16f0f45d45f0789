/*
 * Holds a bill's workflow as an ordered list of BillMetaWorkFlowItem entries, plus parallel lists
 * of status keys, operator field keys and operation-time field keys, and looks up items and
 * statuses from them. The same state travels two ways. ReadProperties and WriteProperties map it
 * to XML attributes and then hand the item list to the base collection. readExternal and
 * writeExternal stream the attributes and then each item in order. ItemCount mirrors the item list
 * through the overridden Add and Remove, and the three key lists are matched by index, so entry i
 * of each belongs to the same status. init creates the lists in both constructors because the
 * loaders fill them in place.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaWorkFlow extends GenericNoKeyCollection<BillMetaWorkFlowItem> implements Externalizable {
	public static String METANAME = "BillMetaWorkFlow";

	public String getMetaName() {
		return METANAME;
	}

	private static final long serialVersionUID = 1L;

	public BillMetaWorkFlow() {
		super(BillMetaWorkFlowItem.class, XML_ELEMENTKEY);
		init();
	}

	public BillMetaWorkFlow(XMLPropertyBagBaseObject parent) {
		super(BillMetaWorkFlowItem.class, XML_ELEMENTKEY);
		this.setParentItem(parent);
		init();
	}

	private void init() {
		StatusKeys = new ArrayList<String>();
		OperatorFldKeys = new ArrayList<String>();
		OptTimeFldKeys = new ArrayList<String>();
		WorkFlowFileName = new ArrayList<String>();
	}

	/**
	 * 根据状态值获取状态，不存在时抛出异常
	 * 
	 * @param lValue
	 * @return
	 */
	public BillMetaStatus GetStatusByValue(int lValue) {
		// Scans the parent metadata's status collection in iteration order and returns the first
		// status whose Value equals lValue. The parent metadata must be set, and a value with no
		// match ends in a RuntimeException carrying that value rather than a null.
		BillMetaStatus oStatus = null;
		for (Iterator<BillMetaStatus> it = this.getParentMetaData()
				.getStatusCollection().values().iterator(); it.hasNext();) {
			oStatus = it.next();
			if (oStatus.Value == lValue)
				return oStatus;
		}
		throw new RuntimeException("\u4e00\u4e2a\u4e0d\u5b58\u5728\u7684\u72b6\u6001\u503c" + lValue);
	}

	/**
	 * 根据操作和状态查找工作流项；反向操作时按下一状态匹配
	 * 
	 * @param sOptKey
	 * @param sStatusKey
	 * @return 找不到时返回null
	 */
	public BillMetaWorkFlowItem GetWFItemByKey(String sOptKey,
			String sStatusKey) {
		// The key is wrapped in Opt: its getOptKey supplies the key that is actually compared, and
		// its isReverse picks the mode. Forward mode needs an item whose OptKey and StatusKey both
		// match, ignoring case. Reverse mode needs a matching OptKey and, per StatusInNextStatus,
		// sStatusKey among the item's result next statuses. The first match in index order wins.
		// For example, with items (Audit, Draft) and (Audit, Checked), a forward lookup of Audit
		// with status checked returns the second item.
		BillMetaWorkFlowItem oWFItem = null;
		int l;
		if (sOptKey == null)
			throw new RuntimeException("sOptKey is null");
		Opt opt = new Opt(sOptKey);
		sOptKey = opt.getOptKey();
		if (opt.isReverse() == false) {
			// Only the first ItemCount entries are scanned, so the count has to equal the list
			// size; Add and Remove keep it in step.
			for (l = 0; l < this.ItemCount; l++) {
				oWFItem = this.Item(l);
				if (oWFItem.OptKey.equalsIgnoreCase(sOptKey)
						&& oWFItem.StatusKey.equalsIgnoreCase(sStatusKey)) {
					return oWFItem;
				}
			}
		} else {
			for (l = 0; l < this.ItemCount; l++) {
				oWFItem = this.Item(l);
				if (oWFItem.OptKey.equalsIgnoreCase(sOptKey)
						&& oWFItem.StatusInNextStatus(sStatusKey)) {
					return oWFItem;
				}
			}
		}

		return null;
	}

	/**
	 * Reads the scalar attributes and splits the three key-list attributes into their lists, then
	 * lets the base class load the child items. StatusCount is taken from the size of the parsed
	 * StatusKeys, and getOptFldKey relies on it.
	 */
	public void ReadProperties(Document doc, Element element, int flag) {
		this.StatusFieldKey = XMLPropertyBag.readAttribute(element,
				"StatusFieldKey", "");
		this.ItemCount = XMLPropertyBag.readAttributeInt(element, "ItemCount",
				0);
		this.Position = XMLPropertyBag
				.readAttribute(element, "Position", "");

		String strStatusKey = XMLPropertyBag.readAttribute(element,
				"StatusKeys", "");
		if (strStatusKey != null) {
			BillHelper.GetStringArrayFromStr(strStatusKey, this.StatusKeys);
			this.StatusCount = this.StatusKeys.size();
		}

		String strOperatorFldKeys = XMLPropertyBag.readAttribute(element,
				"OperatorFldKeys", "");
		if (strOperatorFldKeys != null) {
			BillHelper.GetStringArrayFromStr(strOperatorFldKeys,
					this.OperatorFldKeys);
		}

		String strOptTimeFldKeys = XMLPropertyBag.readAttribute(element,
				"OptTimeFldKeys", "");
		if (strOptTimeFldKeys != null) {
			BillHelper.GetStringArrayFromStr(strOptTimeFldKeys,
					this.OptTimeFldKeys);
		}
		super.ReadProperties(doc, element, flag);
	}

	/**
	 * Writes the same attributes ReadProperties reads, joining each list with
	 * BillHelper.GetStringArrayStr so the two round-trip, then lets the base class write the
	 * items.
	 */
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "StatusFieldKey",
				this.StatusFieldKey, "");
		XMLPropertyBag.writeAttribute(element, "ItemCount", this.ItemCount, 0);
		XMLPropertyBag.writeAttribute(element, "Position", this.Position, "");
		String strStatusKeys = BillHelper.GetStringArrayStr(this.StatusKeys);
		XMLPropertyBag.writeAttribute(element, "StatusKeys", strStatusKeys, "");
		String strOperatorFldKeys = BillHelper
				.GetStringArrayStr(this.OperatorFldKeys);
		XMLPropertyBag.writeAttribute(element, "OperatorFldKeys",
				strOperatorFldKeys, "");

		String strOptTimeFldKeys = BillHelper
				.GetStringArrayStr(this.OptTimeFldKeys);
		XMLPropertyBag.writeAttribute(element, "OptTimeFldKeys",
				strOptTimeFldKeys, "");
		super.WriteProperties(doc, element, flag);
	}

	/**
	 * 获取状态对应的操作员字段key和操作时间字段key
	 * 
	 * @param sStatusKey
	 * @param sOperatorFldKey
	 * @param sOptTimeFldKey
	 */
	public void getOptFldKey(String sStatusKey, RefParameter<String> sOperatorFldKey,
			RefParameter<String> sOptTimeFldKey) {
		// Both outputs are cleared first, so a status not found in StatusKeys yields empty strings
		// rather than stale values. The match ignores case and stops at the first hit.
		// OperatorFldKeys and OptTimeFldKeys need at least StatusCount entries, since the same
		// index is read from each. For example, StatusKeys [Draft, Audited] with status audited
		// returns entry 1 of each list.
		sOperatorFldKey.setValue("");
		sOptTimeFldKey.setValue("");
		for (Integer l=0; l < this.StatusCount; l++) {
			if (this.StatusKeys.get(l).equalsIgnoreCase(sStatusKey)) {
				sOperatorFldKey.setValue(this.OperatorFldKeys.get(l));
				sOptTimeFldKey.setValue(this.OptTimeFldKeys.get(l));
				break;
			}
		}
	}

	@Override
	public void Add(BillMetaWorkFlowItem newItem) {
		// Keeps ItemCount equal to the element count; the lookups loop on ItemCount, so items have
		// to be added through here.
		this.ItemCount++;
		this.Elements.add(newItem);
	}

	@Override
	public void Remove(int index) {
		// ItemCount drops together with the removed element so the two stay equal.
		this.ItemCount--;
		this.Elements.remove(index);
	}

	private static String XML_ELEMENTKEY = "BillMetaWorkFlowItem";

	public String StatusFieldKey;

	public String Position;

	public int ItemCount;

	/**
	 * Number of parsed status keys; it bounds the loop in getOptFldKey.
	 */
	public int StatusCount;

	public ArrayList<String> StatusKeys;

	public ArrayList<String> OperatorFldKeys;

	public ArrayList<String> OptTimeFldKeys;

	public ArrayList<String> WorkFlowFileName;

	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Fields are read in exactly the order writeExternal writes them.
		this.StatusFieldKey = StringUtil.readUTF(in);
		this.ItemCount = in.readInt();
		// The stored count is discarded and ItemCount restarts at zero because each item read
		// below goes through Add, which increments it. Keeping the stored value would count every
		// item twice.
		this.ItemCount = 0;
		this.Position = StringUtil.readUTF(in);

		String strStatusKey = StringUtil.readUTF(in);
		if (strStatusKey != null) {
			BillHelper.GetStringArrayFromStr(strStatusKey, this.StatusKeys);
			this.StatusCount = this.StatusKeys.size();
		}

		String strOperatorFldKeys = StringUtil.readUTF(in);
		if (strOperatorFldKeys != null) {
			BillHelper.GetStringArrayFromStr(strOperatorFldKeys,
					this.OperatorFldKeys);
		}

		String strOptTimeFldKeys = StringUtil.readUTF(in);
		if (strOptTimeFldKeys != null) {
			BillHelper
					.GetStringArrayFromStr(strOptTimeFldKeys, this.OptTimeFldKeys);
		}
		
		// Each item is built with this collection as its parent before it reads itself from the
		// stream.
		int count = in.readInt();
		for (int i=0; i<count; i++){
			BillMetaWorkFlowItem o = new BillMetaWorkFlowItem(this);
			o.readExternal(in);
			this.Add(o);
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.StatusFieldKey);
		out.writeInt(this.ItemCount);
		StringUtil.writeUTF(out, this.Position);

		StringUtil.writeUTF(out, BillHelper.GetStringArrayStr(this.StatusKeys));
		StringUtil.writeUTF(out, BillHelper.GetStringArrayStr(this.OperatorFldKeys));
		StringUtil.writeUTF(out, BillHelper.GetStringArrayStr(this.OptTimeFldKeys));
		
		// After the header, the actual element count is written, then each item in order;
		// readExternal reads that count to know how many items follow.
		out.writeInt(this.Count());
		for (BillMetaWorkFlowItem o : this.values()) {
			o.writeExternal(out);
		}
	}
}
