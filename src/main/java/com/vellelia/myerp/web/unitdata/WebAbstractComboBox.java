/*
 * Holds the settings shared by the combo-box field models and adds no behaviour, only nullable
 * properties that the subclasses inherit. Every field starts as null, so an unset property stays
 * null and gets no default. The script-valued options (store, initUrl) are JScript objects. The
 * preset options are held as rows of strings.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.json.JScript;

public abstract class WebAbstractComboBox extends WebFormField {

	private JScript store;
	private String valueField;
	private String displayField;
	private String mode;
	private String triggerAction;
	private String itemMatchMask;
	/**
	 * These flags are Boolean wrappers, not boolean, so each one has three states: null, true or
	 * false.
	 */
	private Boolean typeAhead;
	private Boolean forceSelection;
	private Boolean selectOnFocus;
	private JScript initUrl;
	/**
	 * This is an outer array of rows, each row an array of strings. The setter stores the caller's
	 * array and the getter returns that same array, so a caller's later changes show up here.
	 */
	private String[][] initData;
	
	private String initFormula;
	
	/**
	 * This is a plain String, and nothing in this class parses or validates it.
	 */
	private String valueChangeTriggers;
	
	public String getValueChangeTriggers() {
		return valueChangeTriggers;
	}

	public void setValueChangeTriggers(String valueChangeTriggers) {
		this.valueChangeTriggers = valueChangeTriggers;
	}
	
	public JScript getStore() {
		return store;
	}
	
	public void setStore(JScript store) {
		this.store = store;
	}


	public String getValueField() {
		return valueField;
	}


	public void setValueField(String valueField) {
		this.valueField = valueField;
	}


	public String getDisplayField() {
		return displayField;
	}


	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}


	public String getMode() {
		return mode;
	}


	public void setMode(String mode) {
		this.mode = mode;
	}


	public String getTriggerAction() {
		return triggerAction;
	}


	public void setTriggerAction(String triggerAction) {
		this.triggerAction = triggerAction;
	}


	public Boolean getTypeAhead() {
		return typeAhead;
	}


	public void setTypeAhead(Boolean typeAhead) {
		this.typeAhead = typeAhead;
	}


	public Boolean getForceSelection() {
		return forceSelection;
	}


	public void setForceSelection(Boolean forceSelection) {
		this.forceSelection = forceSelection;
	}


	public Boolean getSelectOnFocus() {
		return selectOnFocus;
	}


	public void setSelectOnFocus(Boolean selectOnFocus) {
		this.selectOnFocus = selectOnFocus;
	}


	public String getInitFormula() {
		return initFormula;
	}


	public void setInitFormula(String initFormula) {
		this.initFormula = initFormula;
	}


	public String[][] getInitData() {
		return initData;
	}


	public void setInitData(String[][] initData) {
		this.initData = initData;
	}


	public JScript getInitUrl() {
		return initUrl;
	}


	public void setInitUrl(JScript initUrl) {
		this.initUrl = initUrl;
	}


	public String getItemMatchMask() {
		return itemMatchMask;
	}


	public void setItemMatchMask(String itemMatchMask) {
		this.itemMatchMask = itemMatchMask;
	}
}
