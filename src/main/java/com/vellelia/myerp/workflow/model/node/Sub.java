/*
 * Models a sub node of a workflow diagram that binds a bill (key, type and source), holds
 * work-item settings such as triggers, the activation expression and the mobile flag, and keeps
 * participator and bill-info lists. readProfile fills the fields from a DOM element's attributes
 * after the superclass has read its own, and readCollection routes child collection elements by
 * tag name. writeProperties writes the same attributes with the same defaults, followed by both
 * lists. The "nodeBill" virtual property shows the bill binding as one space-separated string.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.enums.NodeBillType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.BillInfo;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;
import com.vellelia.myerp.workflow.model.virtualproperty.NodeBill;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds bill binding and work-item settings to the behaviour inherited from Embbed, and reports its
 * node type as NodeType.Sub.
 */
public class Sub extends Embbed implements BillInfo, IProperty, NodeBill {
	private static final long serialVersionUID = -1386465923651514456L;
	private String nodeBillKey = "";
	private NodeBillType nodeBillType = NodeBillType.None;
	private String nodeBillSrc = "";
	private String action = "";
	private String customUIOpt = ""; // 是否需要自定义UI界面
	// 工作项被创建时，要Post的动作
	private String postCreateWorkItemTrigger = "";
	// 工作项被提交结束时，要Post的动作
	private String postFinishWorkItemTrigger = "";
	private String preCondition = "";
	/**
	 * The default "ReadOnly()" is repeated in readProfile and writeProperties, so a change to it
	 * has to be made in all three places.
	 */
	private String enableWhen = "ReadOnly()"; // 任务在什么时候被激活
	private boolean mobileTask = false; // 移动端处理任务
	/**
	 * Raw lists filled by readCollection and written by writeProperties; the getters hand out the
	 * live list, so changes made by callers show up in the next write.
	 */
	private List participatorCollection = new ArrayList();
	private List billInfoCollection = new ArrayList();
	private String desc4WorkItem = "";
	private String subInstanceTrigger = "";
	/**
	 * The only name that virtualPropertyToString resolves; any other name yields an empty string.
	 */
	private static final String[] virtualPropertyNames = { "nodeBill" };

	@Override
	public void readProfile(Document doc, Element ele) {
		// The superclass reads its attributes first; every field below is then overwritten from
		// the element, or reset to its default when the attribute is absent.
		super.readProfile(doc, ele);
		this.nodeBillKey = DomHelper.readAttribute(ele, "NodeBillKey", "");
		this.nodeBillType = WFEnumDomHelper.readAttribute(ele, "NodeBillType", NodeBillType.None);
		this.nodeBillSrc = DomHelper.readAttribute(ele, "NodeBillSrc", "");
		this.action = DomHelper.readAttribute(ele, "Action", "");
		this.customUIOpt = DomHelper.readAttribute(ele, "CustomUIOpt", "");
		this.postCreateWorkItemTrigger = DomHelper.readAttribute(ele, "PostCreateWorkItemTrigger", "");
		this.postFinishWorkItemTrigger = DomHelper.readAttribute(ele, "PostFinishWorkItemTrigger", "");
		this.preCondition = DomHelper.readAttribute(ele, "PreCondition", "");
		this.enableWhen = DomHelper.readAttribute(ele, "EnableWhen", "ReadOnly()");
		this.mobileTask = DomHelper.readAttribute(ele, "MobileTask", false);
		this.desc4WorkItem = DomHelper.readAttribute(ele, "Desc4WorkItem", "");
		// buttonIcon is inherited, but this node uses "CommitWorkItem" as its default, and
		// writeProperties uses the same value.
		this.buttonIcon = DomHelper.readAttribute(ele, "ButtonIcon", "CommitWorkItem");
		this.subInstanceTrigger = DomHelper.readAttribute(ele, "SubInstanceTrigger", "");
	}

	@Override
	public void readCollection(Document doc, Element ele) {
		// Only the two collection tags that this node owns are handled here, and each fills this
		// node's own list; any other tag goes to the superclass.
		String tagName = ele.getTagName();
		if ("ParticipatorCollection".equals(tagName)) {
			NodeDomUtil.readCollection(doc, ele, this.participatorCollection, Participator.class);
		} else if ("BillInfoCollection".equals(tagName))
			NodeDomUtil.readCollection(doc, ele, this.billInfoCollection, WFBillInfo.class);
		else
			super.readCollection(doc, ele);
	}

	@Override
	public void writeProperties(Document doc, Element ele) {
		// The superclass attributes are written first, then this node's attributes, which use the
		// same names and defaults as readProfile so a written element reads back the same.
		super.writeProperties(doc, ele);
		DomHelper.writeAttribute(ele, "NodeBillKey", this.nodeBillKey, "", true);
		WFEnumDomHelper.writeAttribute(ele, "NodeBillType", this.nodeBillType, NodeBillType.None, true);
		DomHelper.writeAttribute(ele, "NodeBillSrc", this.nodeBillSrc, "", true);
		DomHelper.writeAttribute(ele, "Action", this.action, "", true);
		DomHelper.writeAttribute(ele, "CustomUIOpt", this.customUIOpt, "", true);
		DomHelper.writeAttribute(ele, "PostCreateWorkItemTrigger", this.postCreateWorkItemTrigger, "", true);
		DomHelper.writeAttribute(ele, "PostFinishWorkItemTrigger", this.postFinishWorkItemTrigger, "", true);
		DomHelper.writeAttribute(ele, "PreCondition", this.preCondition, "", true);
		DomHelper.writeAttribute(ele, "EnableWhen", this.enableWhen, "ReadOnly()", true);
		DomHelper.writeAttribute(ele, "MobileTask", this.mobileTask, false, true);
		DomHelper.writeAttribute(ele, "Desc4WorkItem", this.desc4WorkItem, "", true);
		DomHelper.writeAttribute(ele, "ButtonIcon", this.buttonIcon, "CommitWorkItem", true);
		DomHelper.writeAttribute(ele, "SubInstanceTrigger", this.subInstanceTrigger, "", true);
		// The lists are written after the attributes, as child collection elements whose tags
		// match the ones readCollection expects.
		NodeDomUtil.writeCollection(doc, ele, "ParticipatorCollection", this.participatorCollection);
		NodeDomUtil.writeCollection(doc, ele, "BillInfoCollection", this.billInfoCollection);
	}

	@Override
	public NodeType getNodeType() {
		return NodeType.Sub;
	}

	@Override
	public List getParticipatorCollection() {
		return this.participatorCollection;
	}

	@Override
	public void setParticipatorCollection(List list) {
		this.participatorCollection = list;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return this.action;
	}

	public String getCustomUIOpt() {
		return this.customUIOpt;
	}

	public void setCustomUIOpt(String customUIOpt) {
		this.customUIOpt = customUIOpt;
	}

	public String getPostCreateWorkItemTrigger() {
		return this.postCreateWorkItemTrigger;
	}

	public void setPostCreateWorkItemTrigger(String postCreateWorkItemTrigger) {
		this.postCreateWorkItemTrigger = postCreateWorkItemTrigger;
	}

	public String getPostFinishWorkItemTrigger() {
		return this.postFinishWorkItemTrigger;
	}

	public void setPostFinishWorkItemTrigger(String postFinishWorkItemTrigger) {
		this.postFinishWorkItemTrigger = postFinishWorkItemTrigger;
	}

	public String getEnableWhen() {
		return this.enableWhen;
	}

	public void setEnableWhen(String enableWhen) {
		this.enableWhen = enableWhen;
	}

	public boolean isMobileTask() {
		return this.mobileTask;
	}

	public void setMobileTask(boolean mobileTask) {
		this.mobileTask = mobileTask;
	}

	/**
	 * Returns the same literal as serialVersionUID, so the two must change together.
	 */
	public static long getSerialversionuid() {
		return -1386465923651514456L;
	}

	@Override
	public String getNodeBillKey() {
		return this.nodeBillKey;
	}

	@Override
	public void setNodeBillKey(String nodeBillKey) {
		this.nodeBillKey = nodeBillKey;
	}

	@Override
	public NodeBillType getNodeBillType() {
		return this.nodeBillType;
	}

	@Override
	public void setNodeBillType(NodeBillType nodeBillType) {
		this.nodeBillType = nodeBillType;
	}

	@Override
	public String getNodeBillSrc() {
		return this.nodeBillSrc;
	}

	@Override
	public void setNodeBillSrc(String nodeBillSrc) {
		this.nodeBillSrc = nodeBillSrc;
	}

	public String getPreCondition() {
		return this.preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public void setDesc4WorkItem(String desc4WorkItem) {
		this.desc4WorkItem = desc4WorkItem;
	}

	public String getDesc4WorkItem() {
		return this.desc4WorkItem;
	}

	@Override
	public String getTagName() {
		return "Sub";
	}

	public String[] virtualProperty() {
		return Sub.virtualPropertyNames;
	}

	public String virtualPropertyToString(String virtualProperty) {
		// A null name throws NullPointerException here, because equals is called on the argument.
		if (virtualProperty.equals("nodeBill")) {
			return nodeBillToString();
		}
		return "";
	}

	@Override
	public String nodeBillToString() {
		// Joins key, type and source with single spaces; empty parts keep their separators. For
		// example, key "K1" with an empty source gives "K1", a space, the type's string form, then
		// a trailing space.
		StringBuilder content = new StringBuilder();
		content.append(getNodeBillKey());
		content.append(" ");
		content.append(getNodeBillType());
		content.append(" ");
		content.append(getNodeBillSrc());
		return content.toString();
	}

	@Override
	public void setBillInfoCollection(List billInfoCollection) {
		this.billInfoCollection = billInfoCollection;
	}

	@Override
	public List getBillInfoCollection() {
		return this.billInfoCollection;
	}

	public String getSubInstanceTrigger() {
		return this.subInstanceTrigger;
	}

	public void setSubInstanceTrigger(String subInstanceTrigger) {
		this.subInstanceTrigger = subInstanceTrigger;
	}
}
