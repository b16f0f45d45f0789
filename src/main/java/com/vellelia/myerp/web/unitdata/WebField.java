/*
 * Abstract field base that adds an optional inner WebLabel to WebComponent.
 */
package com.vellelia.myerp.web.unitdata;

public abstract class WebField extends WebComponent {

	private WebLabel innerLabel;

	public WebLabel get_innerLabel() {
		return innerLabel;
	}

	public void set_innerLabel(WebLabel label) {
		this.innerLabel = label;
	}
}
