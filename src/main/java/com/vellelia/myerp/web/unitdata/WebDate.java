/*
 * Models a date field with two format strings and two flags, all nullable. It does no date parsing
 * or formatting itself.
 */
package com.vellelia.myerp.web.unitdata;

public class WebDate extends WebFormField {

	
	/**
	 * Kept separate from format; the two strings are set and read independently.
	 */
	private String dateTimeFormat;
	
	private Boolean dateTimeIsNull; 
	private Boolean onlyDate;
	
	private String format;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDateTimeFormat() {
		return dateTimeFormat;
	}

	public void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	public Boolean getDateTimeIsNull() {
		return dateTimeIsNull;
	}

	public void setDateTimeIsNull(Boolean dateTimeIsNull) {
		this.dateTimeIsNull = dateTimeIsNull;
	}

	public Boolean getOnlyDate() {
		return onlyDate;
	}

	public void setOnlyDate(Boolean onlyDate) {
		this.onlyDate = onlyDate;
	}
}
