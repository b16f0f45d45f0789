/*
 * Sub node that maps data and can split work into instances, through the InstanceSplitter
 * interface it implements. It adds flags for a mid data map and for a user-defined button with its
 * run class. It also holds the split type and trigger with their condition texts, an event for
 * opening work items, and a list of DataMapItem entries. readProfile and writeProperties pair each
 * attribute with the same default, and readCollection loads the DataMapCollection child that
 * writeProperties emits. The InstanceSplitterInfo field is outside this XML round trip.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.DataMapItem;
import com.vellelia.myerp.workflow.model.attribute.InstanceSplitterInfo;
import com.vellelia.myerp.workflow.model.enums.InstanceSplitType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.SplitTriggerType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.InstanceSplitter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataMap extends Sub implements InstanceSplitter {
	private static final long serialVersionUID = 1L;

	/**
	 * 标识是否为中间数据映射，默认为不中间数据映射；
	 */
	private boolean isMidDataMap = false;
	/**
	 * 标识是否在任务条上显示用户自定义功能按钮；
	 */
	private boolean userDefinedDataMapButton = false;

	private String userDefinedDataMapRunClass = "";
	
	/**
	 * SYNC is both the field default and the value assumed when the InstanceSplitType attribute is
	 * absent.
	 */
	private InstanceSplitType instanceSplitType = InstanceSplitType.SYNC;
	
	/**
	 * BILL_SPLIT likewise serves as field default and read default for the TriggerType attribute.
	 */
	private SplitTriggerType triggerType = SplitTriggerType.BILL_SPLIT;
	
	/**
	 * Condition texts are kept as plain strings, empty by default, and written only through
	 * DomHelper attributes.
	 */
	private String splitTriggerCondition = "";
	
	private String instanceEndTriggerCondition = "";
	
	/**
	 * Filled from a DataMapCollection child element whose entries are read as DataMapItem.
	 */
	private List dataMapCollection = new ArrayList();
	
	/**
	 * Not read or written by the XML methods here, so it stays null after loading until
	 * setInstanceSplitterInfo is called. The field shares its type's name, and in expressions
	 * inside this class the bare name refers to the field.
	 */
	private InstanceSplitterInfo InstanceSplitterInfo = null;
	
	private String openWorkitemEvent = "";

	public DataMap() {
		super();
	}

	@Override
	public void readProfile(Document doc, Element node) {
		super.readProfile(doc, node);
		this.isMidDataMap = DomHelper.readAttribute(node, "IsMidDataMap", false);
		this.userDefinedDataMapButton = DomHelper.readAttribute(node, "UserDefinedDataMapButton", false);
		this.userDefinedDataMapRunClass = DomHelper.readAttribute(node, "UserDefinedDataMapRunClass", "");
		// Enum attributes go through WFEnumDomHelper, with defaults matching those used in
		// writeProperties.
		this.instanceSplitType = WFEnumDomHelper.readAttribute(node, "InstanceSplitType", InstanceSplitType.SYNC);
		this.triggerType = WFEnumDomHelper.readAttribute(node, "TriggerType", SplitTriggerType.BILL_SPLIT);
		this.openWorkitemEvent = DomHelper.readAttribute(node, "OpenWorkitemEvent", "");
		this.splitTriggerCondition = DomHelper.readAttribute(node, "SplitTriggerCondition", "");
		this.instanceEndTriggerCondition = DomHelper.readAttribute(node, "InstanceEndTriggerCondition", "");
	}

	@Override
	public void readCollection(Document doc, Element node) {
		// The DataMapCollection child is handled here and the method returns, so Sub never sees
		// it; any other child is passed on.
		if ("DataMapCollection".equals(node.getTagName())) {
			// Entries are appended to the current list, which is not cleared first.
			NodeDomUtil.readCollection(doc, node, this.dataMapCollection, DataMapItem.class);
			return;
		}
		super.readCollection(doc, node);
	}

	@Override
	public void writeProperties(Document doc, Element node) {
		super.writeProperties(doc, node);
		DomHelper.writeAttribute(node, "IsMidDataMap", this.isMidDataMap, false, true);
		DomHelper.writeAttribute(node, "UserDefinedDataMapButton", this.userDefinedDataMapButton, false, true);
		DomHelper.writeAttribute(node, "UserDefinedDataMapRunClass", this.userDefinedDataMapRunClass, "", true);
		WFEnumDomHelper.writeAttribute(node, "InstanceSplitType", this.instanceSplitType, InstanceSplitType.SYNC, true);
		WFEnumDomHelper.writeAttribute(node, "TriggerType", this.triggerType, SplitTriggerType.BILL_SPLIT, true);
		DomHelper.writeAttribute(node, "SplitTriggerCondition", this.splitTriggerCondition, "", true);
		DomHelper.writeAttribute(node, "InstanceEndTriggerCondition", this.instanceEndTriggerCondition, "", true);
		DomHelper.writeAttribute(node, "OpenWorkitemEvent", this.openWorkitemEvent, "", true);
		// The collection element is appended after all attributes of this node are set.
		NodeDomUtil.writeCollection(doc, node, "DataMapCollection", this.dataMapCollection);
	}

	@Override
	public NodeType getNodeType() {
		return NodeType.DataMap;
	}

	@Override
	public String getTagName() {
		return "DataMap";
	}

	public void setDataMapCollection(List value) {
		this.dataMapCollection = value;
	}

	public List getDataMapCollection() {
		return this.dataMapCollection;
	}

	/**
	 * 是否在工作项条上显示用户自定义按钮
	 */
	public void setUserDefinedDataMapButton(boolean value) {
		this.userDefinedDataMapButton = value;
	}

	/**
	 * 是否在工作项条上显示用户自定义按钮，默认为false
	 */
	public boolean isUserDefinedDataMapButton() {
		return this.userDefinedDataMapButton;
	}

	/**
	 * 设置用户自定义按钮要触发的类名
	 */
	public void setUserDefinedDataMapRunClass(String value) {
		this.userDefinedDataMapRunClass = value;
	}

	/**
	 * 获取用户自定义按钮要触发的类名，默认为空字符串；
	 */
	public String getUserDefinedDataMapRunClass() {
		return this.userDefinedDataMapRunClass;
	}

	/**
	 * 获取标识是否为中间数据映射
	 */
	public boolean getIsMidDataMap() {
		return this.isMidDataMap;
	}

	/**
	 * 设置标识是否为中间数据映射
	 */
	public void setIsMidDataMap(boolean value) {
		this.isMidDataMap = value;
	}

	
	public InstanceSplitterInfo getInstanceSplitterInfo() {
		return InstanceSplitterInfo;
	}

	public void setInstanceSplitterInfo(InstanceSplitterInfo instanceSplitterInfo) {
		// Assigns the field, since the field name takes precedence over the type name in this
		// position.
		InstanceSplitterInfo = instanceSplitterInfo;
	}
	
	public InstanceSplitType getInstanceSplitType() {
		return instanceSplitType;
	}

	public void setInstanceSplitType(InstanceSplitType instanceSplitType) {
		this.instanceSplitType = instanceSplitType;
	}

	public SplitTriggerType getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(SplitTriggerType triggerType) {
		this.triggerType = triggerType;
	}

	public String getSplitTriggerCondition() {
		return splitTriggerCondition;
	}

	public void setSplitTriggerCondition(String splitTriggerCondition) {
		this.splitTriggerCondition = splitTriggerCondition;
	}

	public String getInstanceEndTriggerCondition() {
		return instanceEndTriggerCondition;
	}

	public void setInstanceEndTriggerCondition(String instanceEndTriggerCondition) {
		this.instanceEndTriggerCondition = instanceEndTriggerCondition;
	}
	
	public String getOpenWorkitemEvent() {
		return openWorkitemEvent;
	}

	public void setOpenWorkitemEvent(String openWorkitemEvent) {
		this.openWorkitemEvent = openWorkitemEvent;
	}
	
}
