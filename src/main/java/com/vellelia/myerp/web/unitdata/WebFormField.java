/*
 * Abstract field base that adds a nullable field-label string shared by the form input models.
 */
package com.vellelia.myerp.web.unitdata;

public abstract class WebFormField extends WebField {

	private String fieldLabel;

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

}
