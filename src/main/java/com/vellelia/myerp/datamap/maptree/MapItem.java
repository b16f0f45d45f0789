/*
 * One relation edge from node srcID in bill srcBillID to node tgtID in bill tgtBillID. The target
 * ID doubles as the primary ID and the source ID as the parent. It carries two focus values, a
 * relation key, a node type where 1 marks a root, and a child ID list without duplicates, plus a
 * status that MapData uses to settle inserts, updates and deletes. State is written either as a
 * fixed-order binary stream or as XML attributes with child elements.
 */
package com.vellelia.myerp.datamap.maptree;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.OperateType;

/**
	描述：关系网（一个表单中的单个单据）中的关系
*/

public class MapItem implements IXMLPropertyBag, Externalizable {
	/**
	 * Starts as none. setFocusValue moves none to update; insert and delete come from MapData or
	 * setFlagDeleted.
	 */
	public OperateType status = OperateType.none;
	public int srcBillID;
	public int srcID;
	private int tgtBillID;
	private int tgtID;
	private BigDecimal focusValue;
	/**
	 * Public, so writes to it bypass status tracking, unlike focusValue set through its setter.
	 */
	public BigDecimal srcFocusValue;
	public String relationKey;
	public int nodeType;
	/**
	 * Never null after either constructor. ReadProperties replaces it only when the stored count
	 * is above 0.
	 */
	private ArrayList childIDs = null;
	
	public MapItem() {
		this.childIDs = new ArrayList();
	}
	
	public MapItem(int srcID, int tgtID, int srcBillID, int tgtBillID, String relationKey, int nodeType) {
		this.srcID = srcID;
		this.tgtID = tgtID;
		this.srcBillID = srcBillID;
		this.tgtBillID = tgtBillID;
		this.nodeType = nodeType;
		this.relationKey = relationKey;
		this.childIDs = new ArrayList();
	}
	
	/**
	 * Linear check on boxed values, so adding 5 twice leaves one entry.
	 */
	public final void addChildID(int childID) {
		if (childIDs.contains(childID) == false) {
			this.childIDs.add(childID);
		}
	}
	
	public int getChildCount() {
		return childIDs.size();
	}
	
	public int getParent() {		
		return this.srcID;
	}

	/**
	 * Compares references, not values, so a distinct BigDecimal instance equal to the current one
	 * still counts as a change. Only a none status becomes update, so inserted or deleted items
	 * keep their status.
	 */
	public void setFocusValue(BigDecimal value) {
		if(value != focusValue) {
			this.focusValue = value;
			if(this.status == OperateType.none) {
				status = OperateType.update;
			}
		}
	}
	
	public BigDecimal getSrcFocusValue() {
		return srcFocusValue;
	}
	
	public BigDecimal getFocusValue() {
		return focusValue;
	}

	public int getSrcID() {
		return this.srcID;
	}
	
	public int getTgtID() {
		return this.tgtID;
	}
	
	public int getSrcBillID() {
		return this.srcBillID;
	}
	
	public int getTgtBillID() {
		return this.tgtBillID;
	}

	public String getRelationKey() {
		return this.relationKey;
	}
	
	public int getNodeType() {
		return this.nodeType;
	}
	
	public void setFlagDeleted() {
		this.status = OperateType.delete;
	}
	
	public final boolean isInserted(){
		return status == OperateType.insert ? true : false;
	}

	public final boolean isDeleted(){
		return status == OperateType.delete ? true : false;
	}


	/**
	 * The primary ID is the target ID, so two items with the same target collide as keys in
	 * MapData.
	 */
	public int getPrimaryID() {
		return tgtID;
	}

	
	/**
	 * Field order must match writeExternal exactly; reading one field out of place shifts every
	 * later one.
	 */
	public void readExternal(ObjectInput in) throws IOException {
		this.srcID = in.readInt();
		this.tgtID = in.readInt();
		this.srcBillID = in.readInt();
		this.tgtBillID = in.readInt();
		this.focusValue = SerializeUtil.readBigDecimal(in);
		this.srcFocusValue = SerializeUtil.readBigDecimal(in);
		this.nodeType = in.readInt();
		this.relationKey = StringUtil.readUTF(in);
		this.status = OperateType.parseOperate(StringUtil.readUTF(in));
		this.childIDs = SerializeUtil.readIntArrayList(in);
	}

	
	/**
	 * Order: four IDs, both focus values, node type, relation key, status text, then child IDs.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(srcID);
		out.writeInt(tgtID);
		out.writeInt(srcBillID);
		out.writeInt(tgtBillID);
		SerializeUtil.writeObject(out, focusValue);
		SerializeUtil.writeObject(out, srcFocusValue);
		out.writeInt(nodeType);
		StringUtil.writeUTF(out, relationKey);
		StringUtil.writeUTF(out, OperateType.toText(this.status));
		SerializeUtil.writeIntArrayList(out, childIDs);
	}

	
	/**
	 * Child IDs go into MapItemChild elements; the count attribute lets ReadProperties decide
	 * whether to look for them.
	 */
	public void WriteProperties(Document document, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "SrcID", Integer.valueOf(this.srcID), Integer.valueOf(0));		
		XMLPropertyBag.writeAttribute(element, "TgtID", Integer.valueOf(this.tgtID), Integer.valueOf(0));		
		XMLPropertyBag.writeAttribute(element, "SrcBillID", Integer.valueOf(this.srcBillID), Integer.valueOf(0));		
		XMLPropertyBag.writeAttribute(element, "TgtBillID", Integer.valueOf(this.tgtBillID), Integer.valueOf(0));		
		XMLPropertyBag.writeAttribute(element, "NodeType", Integer.valueOf(this.nodeType), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "FocusValue", this.focusValue, BigDecimal.ZERO);
		XMLPropertyBag.writeAttribute(element, "SrcFocusValue", this.srcFocusValue, BigDecimal.ZERO);
		XMLPropertyBag.writeAttribute(element, "RelationKey", this.relationKey, "");
		XMLPropertyBag.writeAttribute(element, "ItemStatus", OperateType.toText(status), "");
		XMLPropertyBag.writeAttribute(element, "MapItemChildListCount", Integer.valueOf((childIDs == null) ? 0 : childIDs.size()), Integer.valueOf(0));
		if (childIDs != null) {
			for(Iterator it = this.childIDs.iterator(); it.hasNext(); ) {
				Integer childId = (Integer)it.next();
				Element childElement = document.createElement("MapItemChild");
				element.appendChild(childElement);
				// 写入子结点的ID
				XMLPropertyBag.writeAttribute(childElement, "MapItemChildID", childId, Integer.valueOf(0));
			}
		}
	}

	
	/**
	 * Missing attributes fall back to 0, to BigDecimal.ZERO (not null as in a new item), to an
	 * empty key and to status none. The number of child IDs read follows the MapItemChild elements
	 * found, not the stored count.
	 */
	public void ReadProperties(Document document, Element element, int flag) {
		this.srcID = XMLPropertyBag.readAttributeInt(element, "SrcID", 0);
		this.tgtID = XMLPropertyBag.readAttributeInt(element, "TgtID", 0);
		this.srcBillID = XMLPropertyBag.readAttributeInt(element, "SrcBillID", 0);
		this.tgtBillID = XMLPropertyBag.readAttributeInt(element, "TgtBillID", 0);
		this.nodeType = XMLPropertyBag.readAttributeInt(element, "NodeType", 0);
		this.focusValue = XMLPropertyBag.readAttribute(element, "FocusValue", BigDecimal.ZERO);
		this.srcFocusValue = XMLPropertyBag.readAttribute(element, "SrcFocusValue", BigDecimal.ZERO);
		this.relationKey = XMLPropertyBag.readAttribute(element, "RelationKey", "");
		this.status = OperateType.parseOperate(XMLPropertyBag.readAttribute(element,"ItemStatus", "none"));
		int childListCount = XMLPropertyBag.readAttributeInt(element, "MapItemChildListCount", 0);
		if (childListCount > 0) {
			this.childIDs = new ArrayList();
			List childNodes = XMLPropertyBag.enumChildren(document, element, "MapItemChild");
			for (Iterator it = childNodes.iterator(); it.hasNext(); ) {
				Element childElement = (Element) it.next();
				int childItemId = XMLPropertyBag.readAttributeInt(childElement, "MapItemChildID",0);
				this.childIDs.add(childItemId);
			}
		}
	}

	/**
	 * Node type 1 marks a root, which MapData.getMapItemsBySrcIDAndRelationKey skips and
	 * removeRootItems drops.
	 */
	public boolean isRoot() {
		return nodeType == 1 ? true : false;
	}
}
