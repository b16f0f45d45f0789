/*
 * Describes one data map entry: a key, a map type with map and end conditions, the key of a
 * workflow to start with its start condition and caption, and a source split rule. Defaults are
 * AllData for the map type, the string True for the start condition and a preset Unicode-escaped
 * caption; the rest start empty. getDeepClone copies all eight fields into a new instance.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.model.enums.MapType;

public class TDataMapItem {
	private String key = "";

	private MapType mapType = MapType.AllData;
	private String mapCondition = "";
	private String endCondition = "";

	private String workflowKey = "";
	/**
	 * A condition string, not a boolean, so its default is the text True.
	 */
	private String startCondition = "True";
	private String startCaption = "\u542f\u52a8\u6d41\u7a0b";

	private String sourceSplitRule = "";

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

	public void setSourceSplitRule(String sourceSplitRule) {
		this.sourceSplitRule = sourceSplitRule;
	}
	
	public String getSourceSplitRule() {
		return sourceSplitRule;
	}

	public TDataMapItem getDeepClone() {
		TDataMapItem i = new TDataMapItem();

		i.setEndCondition(this.endCondition);
		i.setKey(this.key);
		i.setMapCondition(this.mapCondition);
		i.setMapType(this.mapType);
		i.setStartCaption(this.startCaption);
		i.setStartCondition(this.startCondition);
		// Reads the field without this., which is the same field since no local variable shares
		// its name.
		i.setWorkflowKey(workflowKey);
		i.setSourceSplitRule(this.sourceSplitRule);

		return i;
	}
}
