/*
 * A combo-box variant that adds item keys, a WebTree drop-down view and a query script, each
 * stored as given.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.json.JScript;

public class WebDicComboBox extends WebAbstractComboBox {

	private String itemKey;
	
	private String itemPropKey;
	
	/**
	 * Holds a reference to a separate WebTree model; setting it does not add the tree to items.
	 */
	private WebTree dropView;
	
	private JScript qUrl;
	
	public JScript getQUrl() {
		return qUrl;
	}

	public void setQUrl(JScript qUrl) {
		this.qUrl = qUrl;
	}
	
	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public String getItemPropKey() {
		return itemPropKey;
	}

	public void setItemPropKey(String itemPropKey) {
		this.itemPropKey = itemPropKey;
	}

	public WebTree getDropView() {
		return dropView;
	}

	public void setDropView(WebTree dropView) {
		this.dropView = dropView;
	}
}
