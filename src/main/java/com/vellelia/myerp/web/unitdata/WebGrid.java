/*
 * Models a grid on top of WebFormField. It holds script values for plugins, store and selection
 * model, a ColumnModel, and paging, sorting, selection and trigger settings. It has no behaviour
 * beyond its accessors, and every field is a nullable wrapper or reference, so unset options stay
 * null. multiPages can be read through both isMultiPages and getMultiPages.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.grid.ColumnModel;
import com.vellelia.myerp.web.util.json.JScript;

public class WebGrid extends WebFormField {

	private JScript plugins;

	private Boolean editable;

	private JScript store;

	/**
	 * The grid has its own autoHeight field because WebGrid derives from WebFormField, not from
	 * WebContainer.
	 */
	private Boolean autoHeight;

	private String bodyStyle;

	private JScript sm;
	
	private ColumnModel colModel;

	private Boolean hasAscendTriggers;

	/**
	 * This is a single string, and nothing here splits it into separate fields.
	 */
	private String sortFields;

	private Boolean multiSelect;

	private String eventExpand;

	private Boolean hasClickTriggers;

	private Boolean multiPages;

	/**
	 * An Integer wrapper, so null (not set) stays distinct from zero.
	 */
	private Integer showRowCount;

	/**
	 * tableIndex and gridIndex are separate Integer values; nothing here relates them to each
	 * other or checks their range.
	 */
	private Integer tableIndex;
	
	private Integer gridIndex;
	
	public Integer getGridIndex() {
		return gridIndex;
	}

	public void setGridIndex(Integer gridIndex) {
		this.gridIndex = gridIndex;
	}
	
	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public JScript getPlugins() {
		return plugins;
	}

	public void setPlugins(JScript plugins) {
		this.plugins = plugins;
	}

	public JScript getStore() {
		return store;
	}

	public void setStore(JScript store) {
		this.store = store;
	}

	public JScript getSm() {
		return sm;
	}

	public void setSm(JScript sm) {
		this.sm = sm;
	}

	public Boolean getHasClickTriggers() {
		return hasClickTriggers;
	}

	public void setHasClickTriggers(Boolean hasClickTriggers) {
		this.hasClickTriggers = hasClickTriggers;
	}

	public String getEventExpand() {
		return eventExpand;
	}

	public void setEventExpand(String eventExpand) {
		this.eventExpand = eventExpand;
	}

	public Boolean getHasAscendTriggers() {
		return hasAscendTriggers;
	}

	public void setHasAscendTriggers(Boolean hasAscendTriggers) {
		this.hasAscendTriggers = hasAscendTriggers;
	}

	public Boolean getAutoHeight() {
		return autoHeight;
	}

	public void setAutoHeight(Boolean autoHeight) {
		this.autoHeight = autoHeight;
	}

	public String getBodyStyle() {
		return bodyStyle;
	}

	public void setBodyStyle(String bodyStyle) {
		this.bodyStyle = bodyStyle;
	}
	
	/**
	 * Reads the same field as getMultiPages. It returns null when the flag was never set, and
	 * unboxing that null to boolean throws NullPointerException.
	 */
	public Boolean isMultiPages() {
		return multiPages;
	}

	public void setMultiPages(Boolean multiPages) {
		this.multiPages = multiPages;
	}

	public Integer getShowRowCount() {
		return showRowCount;
	}

	public void setShowRowCount(Integer showRowCount) {
		this.showRowCount = showRowCount;
	}

	public Integer getTableIndex() {
		return tableIndex;
	}

	public void setTableIndex(Integer tableIndex) {
		this.tableIndex = tableIndex;
	}

	public String getSortFields() {
		return sortFields;
	}

	public void setSortFields(String sortFields) {
		this.sortFields = sortFields;
	}

	public Boolean getMultiPages() {
		return multiPages;
	}

	public Boolean getMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(Boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public ColumnModel getColModel() {
		return colModel;
	}

	/**
	 * Stores the ColumnModel reference without copying it.
	 */
	public void setColModel(ColumnModel colModel) {
		this.colModel = colModel;
	}

}
