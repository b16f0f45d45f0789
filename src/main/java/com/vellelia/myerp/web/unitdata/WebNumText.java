/*
 * Models a numeric text field with a decimal-scale Integer and a flag for showing separators; both
 * are null until set.
 */
package com.vellelia.myerp.web.unitdata;

public class WebNumText extends WebFormField {

	/**
	 * Not range-checked, so a negative value is stored as given.
	 */
	private Integer decScale;

	private Boolean numberSepShow;

	public Integer getDecScale() {
		return decScale;
	}

	public void setDecScale(Integer decScale) {
		this.decScale = decScale;
	}
	
	public Boolean getNumberSepShow() {
		return numberSepShow;
	}

	public void setNumberSepShow(Boolean numberSepShow) {
		this.numberSepShow = numberSepShow;
	}

}
