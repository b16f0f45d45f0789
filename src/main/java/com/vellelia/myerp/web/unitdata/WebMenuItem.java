/*
 * Models a menu entry with text, a link, a handler script and an option. Like WebButton, it keeps
 * hasUIOpt in its own field and lower-cases uiOpt on read.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.json.JScript;

public class WebMenuItem extends WebComponent {
	private String text;

	private JScript uiHandler;

	private String uiOpt;

	private Boolean hasUIOpt3;

	private String href;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public JScript getUiHandler() {
		return uiHandler;
	}

	public void setUiHandler(JScript uiHandler) {
		this.uiHandler = uiHandler;
	}

	public String getUiOpt() {

		if (this.uiOpt != null)
			return this.uiOpt.toLowerCase();
		return null;
	}

	public void setUiOpt(String uiOpt) {
		this.uiOpt = uiOpt;
	}

	/**
	 * Overriding both accessors keeps the flag in hasUIOpt3, which leaves WebComponent's hasUIOpt
	 * field null.
	 */
	@Override
	public Boolean getHasUIOpt() {
		return hasUIOpt3;
	}

	@Override
	public void setHasUIOpt(Boolean hasUIOpt) {
		this.hasUIOpt3 = hasUIOpt;
	}
}
