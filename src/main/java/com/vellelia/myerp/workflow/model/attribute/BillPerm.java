/*
 * Records whether one bill's metadata is attached to a workflow node, identified by the bill's
 * meta key, the node ID and the ID of the node the information came from. The four fields
 * round-trip through the MetaKey, NodeID, SrcNodeID and HasPerm attributes of the element. The
 * read and write methods use the same fallbacks as the field initializers, so a missing attribute
 * reads back as the initial value.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 单据权限定义信息
 * 
 * 
 */
public class BillPerm implements WFElement, Serializable {
	private static final long serialVersionUID = -2376791955341184765L;

	/**
	 * 单据Meta名称
	 */
	private String metaKey = "";
	/**
	 * 当前操作节点ID
	 */
	private int nodeID = -1;
	/**
	 * 信息来源节点ID
	 */
	private int srcNodeID = -1;
	/**
	 * 该单据元数据是否添加到该节点的单据信息集合下
	 */
	private boolean hasPerm = false;

	/**
	 * Reports the stored flag only; nothing in this class derives it from the other fields.
	 */
	public boolean isHasPerm() {
		return hasPerm;
	}

	public void setHasPerm(boolean hasPerm) {
		this.hasPerm = hasPerm;
	}

	public String getMetaKey() {
		return metaKey;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public int getSrcNodeID() {
		return srcNodeID;
	}

	public void setSrcNodeID(int srcNodeID) {
		this.srcNodeID = srcNodeID;
	}

	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public String toString() {
		// hasPerm is not included, so two entries that differ only in that flag print the same.
		return "BillPerm: srcNodeID=" + srcNodeID + ",nodeID=" + nodeID + ",metaKey=" + metaKey;
	}

	@Override
	public void doGenerateUI(INodeUIFacade movenodeuifacade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public void readProfile(Document doc, Element element) {
		// Both node IDs fall back to -1, the same value they start with, and HasPerm falls back to
		// false.
		metaKey = DomHelper.readAttribute(element, "MetaKey", "");
		nodeID = DomHelper.readAttribute(element, "NodeID", -1);
		srcNodeID = DomHelper.readAttribute(element, "SrcNodeID", -1);
		hasPerm = DomHelper.readAttribute(element, "HasPerm", false);
	}

	@Override
	public void readProperties(Document doc, Element element) {
		readProfile(doc, element);

	}

	@Override
	public void writeProperties(Document doc, Element element) {
		// Each default argument matches the fallback in readProfile, so writing and then reading
		// returns the same values.
		DomHelper.writeAttribute(element, "MetaKey", metaKey, "", true);
		DomHelper.writeAttribute(element, "NodeID", nodeID, -1, true);
		DomHelper.writeAttribute(element, "SrcNodeID", srcNodeID, -1, true);
		DomHelper.writeAttribute(element, "HasPerm", hasPerm, false, true);
	}

	@Override
	public String getTagName() {
		return "BillPerm";
	}

	@Override
	public void readCollection(Document doc, Element element) {

	}

}
