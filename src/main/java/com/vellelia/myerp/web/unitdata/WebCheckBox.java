/*
 * Models a check box with a box label, an array of Mixed data values and a Mixed checked value.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.Mixed;

public class WebCheckBox extends WebFormField {

	private String boxLabel;
	
	/**
	 * The array reference is stored and returned as is, with no copy.
	 */
	private Mixed[] dataValue;
	
	private Mixed checked;

	public String getBoxLabel() {
		return boxLabel;
	}

	public void setBoxLabel(String boxLabel) {
		this.boxLabel = boxLabel;
	}

	public Mixed[] getDataValue() {
		return dataValue;
	}

	public void setDataValue(Mixed[] dataValue) {
		this.dataValue = dataValue;
	}

	public Mixed getChecked() {
		return checked;
	}

	public void setChecked(Mixed checked) {
		this.checked = checked;
	}
}
