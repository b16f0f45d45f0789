/*
 * A grid variant that adds one group-field name to the inherited WebGrid settings.
 */
package com.vellelia.myerp.web.unitdata;

public class WebGroupGrid extends WebGrid {

	private String groupField;

	public String getGroupField() {
		return groupField;
	}

	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}
}
