/*
 * Holds one permission setting for a bill at a workflow node: permType and permKey select the
 * table or field it applies to, and three flags control whether that item is enabled, visible and
 * editable. Like the other elements here, readProperties delegates to readProfile, which reads
 * eight attributes, and writeProperties writes them back with the same defaults. With no
 * attributes at all, the result is table-level, enabled, visible and not editable, matching the
 * field initializers.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 单据权限具体信息
 * 
 * 
 */
public class BillPermDetail implements WFElement, Serializable {
	private static final long serialVersionUID = -2950002071796317129L;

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
	 * 权限类型 0:表权限 1:字段级权限
	 */
	private int permType = 0;
	/**
	 * 表权限类型:表Key;字段权限:字段key
	 */
	private String permKey = "";
	/**
	 * 是否可用
	 */
	private boolean enable = true;
	/**
	 * 是否可见
	 */
	private boolean visible = true;
	/**
	 * 是否可编辑
	 */
	private boolean editable = false;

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

	/**
	 * Returns whatever integer was stored; neither the setter nor readProfile checks that the
	 * value is 0 or 1.
	 */
	public int getPermType() {
		return permType;
	}

	public void setPermType(int permType) {
		this.permType = permType;
	}

	public String getPermKey() {
		return permKey;
	}

	public void setPermKey(String permKey) {
		this.permKey = permKey;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public String toString() {
		// Only permKey and the three flags are printed; metaKey, both node IDs and permType are
		// left out, so entries for different bills or nodes with the same key can look alike.
		return "BillPermDetail:permKey=" + permKey + ",enable=" + enable + ",visible=" + visible + ",editable="
				+ editable;
	}

	@Override
	public void doGenerateUI(INodeUIFacade movenodeuifacade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public void readProfile(Document doc, Element element) {
		metaKey = DomHelper.readAttribute(element, "MetaKey", "");
		nodeID = DomHelper.readAttribute(element, "NodeID", -1);
		srcNodeID = DomHelper.readAttribute(element, "SrcNodeID", -1);
		// PermType falls back to 0, so an element without it is read as a table-level permission.
		permType = DomHelper.readAttribute(element, "PermType", 0);
		permKey = DomHelper.readAttribute(element, "PermKey", "");
		// Enable and Visible fall back to true and Editable to false; an element that gives none
		// of them reads as usable, visible and read-only.
		enable = DomHelper.readAttribute(element, "Enable", true);
		visible = DomHelper.readAttribute(element, "Visible", true);
		editable = DomHelper.readAttribute(element, "Editable", false);
	}

	@Override
	public void readProperties(Document doc, Element element) {
		readProfile(doc, element);

	}

	@Override
	public void writeProperties(Document doc, Element element) {
		// The defaults passed here mirror readProfile's fallbacks, including true for Enable and
		// Visible, so each flag round-trips unchanged.
		DomHelper.writeAttribute(element, "MetaKey", metaKey, "", true);
		DomHelper.writeAttribute(element, "NodeID", nodeID, -1, true);
		DomHelper.writeAttribute(element, "SrcNodeID", srcNodeID, -1, true);
		DomHelper.writeAttribute(element, "PermType", permType, 0, true);
		DomHelper.writeAttribute(element, "PermKey", permKey, "", true);
		DomHelper.writeAttribute(element, "Enable", enable, true, true);
		DomHelper.writeAttribute(element, "Visible", visible, true, true);
		DomHelper.writeAttribute(element, "Editable", editable, false, true);
	}

	@Override
	public String getTagName() {
		// The element tag name under which this object is written and recognised.
		return "BillPermDetail";
	}

	@Override
	public void readCollection(Document doc, Element element) {

	}

}
