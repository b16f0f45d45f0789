/*
 * Extends WebContainer with layout, margin, border, collapse, frame, closable, split and toolbar
 * settings. It only stores values, and each one is a nullable wrapper or reference except isTab, a
 * primitive that defaults to false. The bill form, chart and tab panel models build on it.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.json.JScript;

public class WebPanel extends WebContainer {

	private JScript defaults;

	private String layout;

	private JScript layoutConfig;

	/**
	 * Both margins and cmargins are kept as raw strings, and nothing here parses them.
	 */
	private String margins;
	private String cmargins;

	private Boolean border;
	private Boolean collapsible;
	private String collapseMode;

	private Boolean frame;
	
	private Boolean closable;

	/**
	 * Holds a reference to a separate toolbar model; setting it does not place the toolbar into
	 * items.
	 */
	private WebToolbar tbar;
	
	private Boolean split;

	/**
	 * A primitive boolean, so it stays false unless set_isTab(true) is called, unlike the Boolean
	 * fields, which default to null.
	 */
	private boolean isTab;
	
	public Boolean getClosable() {
		return closable;
	}

	public void setClosable(Boolean closable) {
		this.closable = closable;
	}

	public JScript getDefaults() {
		return defaults;
	}

	public void setDefaults(JScript defaults) {
		this.defaults = defaults;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public JScript getLayoutConfig() {
		return layoutConfig;
	}

	public String getMargins() {
		return margins;
	}

	public void setMargins(String margins) {
		this.margins = margins;
	}

	public String getCmargins() {
		return cmargins;
	}

	public void setCmargins(String cmargins) {
		this.cmargins = cmargins;
	}

	public WebToolbar getTbar() {
		return tbar;
	}

	public void setTbar(WebToolbar tbar) {
		this.tbar = tbar;
	}

	public Boolean getSplit() {
		return split;
	}

	public void setSplit(Boolean split) {
		this.split = split;
	}

	public Boolean getBorder() {
		return border;
	}

	public void setBorder(Boolean border) {
		this.border = border;
	}

	public Boolean getCollapsible() {
		return collapsible;
	}

	public void setCollapsible(Boolean collapsible) {
		this.collapsible = collapsible;
	}

	public Boolean getFrame() {
		return frame;
	}

	public void setFrame(Boolean frame) {
		this.frame = frame;
	}

	public String getCollapseMode() {
		return collapseMode;
	}

	public void setCollapseMode(String collapseMode) {
		this.collapseMode = collapseMode;
	}

	public void setLayoutConfig(JScript layoutConfig) {
		this.layoutConfig = layoutConfig;
	}

	public boolean is_isTab() {
		return isTab;
	}

	public void set_isTab(boolean isTab) {
		this.isTab = isTab;
	}
}
