/*
 * Models a picture field with a read-only flag and a button handler script, both stored unchanged
 * and null until set.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.json.JScript;

public class WebPicture extends WebField {

	private Boolean readOnly;

	private JScript buttonHandler;

	public JScript getButtonHandler() {
		return buttonHandler;
	}

	public void setButtonHandler(JScript buttonHandler) {
		this.buttonHandler = buttonHandler;
	}

	public Boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}
}
