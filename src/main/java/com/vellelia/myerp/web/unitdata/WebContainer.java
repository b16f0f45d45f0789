/*
 * Abstract base for container models. It adds nullable auto-width, auto-height and auto-scroll
 * flags and a region string to WebComponent, and has no behaviour of its own.
 */
package com.vellelia.myerp.web.unitdata;

public abstract class WebContainer extends WebComponent {

	private Boolean autoWidth;
	
	private Boolean autoHeight;
	private Boolean autoScroll;

	/**
	 * This is a free-form string, and no value is checked here.
	 */
	private String region;

	public Boolean getAutoWidth() {
		return autoWidth;
	}

	public void setAutoWidth(Boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	public Boolean getAutoHeight() {
		return autoHeight;
	}

	public void setAutoHeight(Boolean autoHeight) {
		this.autoHeight = autoHeight;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public Boolean getAutoScroll() {
		return autoScroll;
	}

	public void setAutoScroll(Boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

}
