/*
 * Describes one data-mapping rule on a workflow node. A mapping type and condition select the
 * data, an end condition closes the rule, and a workflow key names the child workflow to generate.
 * A start condition and caption cover starting it, and a split rule applies to the source.
 * readProperties delegates to readProfile, which reads eight attributes, and writeProperties
 * writes the same eight back. Not every read fallback matches its field initializer, so a new
 * object and one read from a bare element can differ.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.MapType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataMapItem implements WFElement, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 唯一标识(在本节点下)
	 */
	private String key = "";
	/**
	 * 映射类型
	 */
	private MapType mapType = MapType.AllData;
	/**
	 * 映射条件
	 */
	private String mapCondition = "";
	/**
	 * 结束条件
	 */
	private String endCondition = "";
	/**
	 * 生成的子工作方案
	 */
	private String workflowKey = "";
	/**
	 * 启动条件
	 */
	private String startCondition = "True";
	/**
	 * 启动按钮的文字描述
	 */
	private String startCaption = "启动流程";
	/**
	 * 拆分规则
	 */
	private String sourceSplitRule = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMapCondition() {
		return mapCondition;
	}

	public void setMapCondition(String mapCondition) {
		this.mapCondition = mapCondition;
	}

	public String getWorkflowKey() {
		return workflowKey;
	}

	public void setWorkflowKey(String workflowKey) {
		this.workflowKey = workflowKey;
	}

	public String getStartCondition() {
		return startCondition;
	}

	public void setStartCondition(String startCondition) {
		this.startCondition = startCondition;
	}

	public String getStartCaption() {
		return startCaption;
	}

	public void setStartCaption(String startCaption) {
		this.startCaption = startCaption;
	}

	public MapType getMapType() {
		return mapType;
	}

	public void setMapType(MapType mapType) {
		this.mapType = mapType;
	}

	public String getEndCondition() {
		return endCondition;
	}

	public void setEndCondition(String endCondition) {
		this.endCondition = endCondition;
	}

	public String getSourceSplitRule() {
		return sourceSplitRule;
	}

	public void setSourceSplitRule(String sourceSplitRule) {
		this.sourceSplitRule = sourceSplitRule;
	}

	@Override
	public void doGenerateUI(INodeUIFacade movenodeuifacade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public void readProfile(Document doc, Element element) {
		key = DomHelper.readAttribute(element, "Key", "");
		mapCondition = DomHelper.readAttribute(element, "MapCondition", "");
		endCondition = DomHelper.readAttribute(element, "EndCondition", "");
		workflowKey = DomHelper.readAttribute(element, "WorkflowKey", "");
		// Both start fields fall back to empty strings here, not to the field initializers. A bare
		// element therefore gives an empty start condition and caption, while new DataMapItem()
		// gives "True" and the initial caption.
		startCondition = DomHelper.readAttribute(element, "StartCondition", "");
		startCaption = DomHelper.readAttribute(element, "StartCaption", "");
		sourceSplitRule = DomHelper.readAttribute(element, "SourceSplitRule", "");
		// AllData is both the fallback and the initial value, so the mapping type is consistent
		// either way.
		mapType = WFEnumDomHelper.readAttribute(element, "MapType", MapType.AllData);
	}

	@Override
	public void readProperties(Document doc, Element element) {
		this.readProfile(doc, element);
	}

	@Override
	public void writeProperties(Document doc, Element element) {
		DomHelper.writeAttribute(element, "Key", key, "", true);
		DomHelper.writeAttribute(element, "MapCondition", mapCondition, "", true);
		DomHelper.writeAttribute(element, "EndCondition", endCondition, "", true);
		DomHelper.writeAttribute(element, "WorkflowKey", workflowKey, "", true);
		// The default passed for StartCondition and StartCaption is an empty string, matching
		// readProfile's fallback rather than the field initializers.
		DomHelper.writeAttribute(element, "StartCondition", startCondition, "", true);
		DomHelper.writeAttribute(element, "StartCaption", startCaption, "", true);
		DomHelper.writeAttribute(element, "SourceSplitRule", sourceSplitRule, "", true);
		WFEnumDomHelper.writeAttribute(element, "MapType", mapType, MapType.AllData, true);
	}

	@Override
	public String getTagName() {
		// The element tag name under which this object is written and recognised.
		return "DataMapItem";
	}

	@Override
	public void readCollection(Document doc, Element element) {

	}

}
