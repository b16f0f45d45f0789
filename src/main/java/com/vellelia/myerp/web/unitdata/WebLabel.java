/*
 * Models a label with text and a primitive inner flag that is false until set.
 */
package com.vellelia.myerp.web.unitdata;

public class WebLabel extends WebField {

	public WebLabel() {
	}

	private String text;

	private boolean inner;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void set_InnserFlag(boolean inner) {
		this.inner = inner;
	}

	public boolean is_Inner() {
		return inner;
	}

}
