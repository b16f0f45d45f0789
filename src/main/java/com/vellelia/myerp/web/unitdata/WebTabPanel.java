/*
 * Extends WebPanel with an active tab, a listener script, a tab width and a re-layout flag. It
 * also holds tab trigger data as a JSON value plus an array of Boolean flags.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.Mixed;
import com.vellelia.myerp.web.util.json.JSON;
import com.vellelia.myerp.web.util.json.JScript;

public class WebTabPanel extends WebPanel {

	private Mixed activeTab;
	
	private JScript listeners;

	/**
	 * Typed as Number, so either an integer or a decimal width fits; null means unset.
	 */
	private Number tabWidth;

	private Boolean layoutOnTabChange;
	
	private JSON tabTrgs;
	
	/**
	 * The array is stored by reference, and its length is not tied to any tab count here.
	 */
	private Boolean[] hasTabTrgs;
	
	public Mixed getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(Mixed activeTab) {
		this.activeTab = activeTab;
	}

	public Number getTabWidth() {
		return tabWidth;
	}

	public void setTabWidth(Number tabWidth) {
		this.tabWidth = tabWidth;
	}

	public Boolean getLayoutOnTabChange() {
		return layoutOnTabChange;
	}

	public void setLayoutOnTabChange(Boolean layoutOnTabChange) {
		this.layoutOnTabChange = layoutOnTabChange;
	}

	public JScript getListeners() {
		return listeners;
	}

	public void setListeners(JScript listeners) {
		this.listeners = listeners;
	}

	public JSON getTabTrgs() {
		return tabTrgs;
	}

	public void setTabTrgs(JSON tabTrgs) {
		this.tabTrgs = tabTrgs;
	}

	public Boolean[] getHasTabTrgs() {
		return hasTabTrgs;
	}

	public void setHasTabTrgs(Boolean[] hasTabTrgs) {
		this.hasTabTrgs = hasTabTrgs;
	}
}
