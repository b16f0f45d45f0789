/*
 * A combo box that adds only a nullable editable flag to the inherited combo settings.
 */
package com.vellelia.myerp.web.unitdata;

public class WebComboBox extends WebAbstractComboBox {

	private Boolean editable;

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

}
