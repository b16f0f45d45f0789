/*
 * Models a button on top of WebField, with text, a handler script, a scope script, a pressed flag
 * and trigger and option flags. It keeps its own hasUIOpt2 flag behind the inherited hasUIOpt
 * accessors, and it returns uiOpt lower-cased.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.json.JScript;

public class WebButton extends WebField {

	private String text;

	private JScript uiHandler;
	
	private Boolean hasUIOpt2;
	
	private String uiOpt;

	private JScript scope;

	private Boolean pressed;

	private Boolean hasButtonClickTrg;
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Boolean getPressed() {
		return pressed;
	}

	public void setPressed(Boolean pressed) {
		this.pressed = pressed;
	}

	public JScript getScope() {
		return scope;
	}

	public void setScope(JScript scope) {
		this.scope = scope;
	}

	public Boolean getHasButtonClickTrg() {
		return hasButtonClickTrg;
	}

	public void setHasButtonClickTrg(Boolean hasButtonClickTrg) {
		this.hasButtonClickTrg = hasButtonClickTrg;
	}

	public JScript getUiHandler() {
		return uiHandler;
	}

	public void setUiHandler(JScript uiHandler) {
		this.uiHandler = uiHandler;
	}
	
	/**
	 * Overriding both accessors stores the flag in hasUIOpt2, so WebComponent's own hasUIOpt field
	 * stays null for buttons.
	 */
	@Override
	public Boolean getHasUIOpt() {
		return hasUIOpt2;
	}

	@Override
	public void setHasUIOpt(Boolean hasUIOpt2) {
		this.hasUIOpt2 = hasUIOpt2;
	}
	
	/**
	 * The value is lower-cased when read, not when written: after setUiOpt("Save") this returns
	 * "save", and null stays null.
	 */
	public String getUiOpt() {
		if(this.uiOpt!=null)
			return this.uiOpt.toLowerCase();
		return null;
	}

	public void setUiOpt(String uiOpt) {
		this.uiOpt = uiOpt;
	}
}
