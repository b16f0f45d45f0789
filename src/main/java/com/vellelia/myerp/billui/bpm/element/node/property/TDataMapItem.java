/*
 * Describes one data mapping entry: its key, map type, map, end and start conditions, target
 * workflow key and start caption. Every field starts with a non-null default, and getDeepClone
 * copies all seven into a new instance. The data map collection prints items by key alone.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.model.enums.MapType;

public class TDataMapItem {
	private String key = "";
	private MapType mapType = MapType.AllData;
	private String mapCondition = "";
	private String endCondition = "";
	private String workflowKey = "";
	/**
	 * The start condition is the text True, not a boolean. Together with the fixed default
	 * caption, this means a new item already carries a start condition and caption.
	 */
	private String startCondition = "True";
	private String startCaption = "启动流程";

	public TDataMapItem() {
		
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public MapType getMapType() {
		return mapType;
	}

	public void setMapType(MapType mapType) {
		this.mapType = mapType;
	}

	public String getMapCondition() {
		return mapCondition;
	}

	public void setMapCondition(String mapCondition) {
		this.mapCondition = mapCondition;
	}

	public String getEndCondition() {
		return endCondition;
	}

	public void setEndCondition(String endCondition) {
		this.endCondition = endCondition;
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

	/**
	 * Every field is a string or an enum constant, so the clone can be edited through its setters
	 * without affecting this item.
	 */
	public TDataMapItem getDeepClone() {
		TDataMapItem clone = new TDataMapItem();
		clone.setEndCondition(this.endCondition);
		clone.setKey(this.key);
		clone.setMapCondition(this.mapCondition);
		clone.setMapType(this.mapType);
		clone.setStartCaption(this.startCaption);
		clone.setStartCondition(this.startCondition);
		clone.setWorkflowKey(this.workflowKey);
		return clone;
	}
}
