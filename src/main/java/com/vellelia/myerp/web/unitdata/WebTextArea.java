/*
 * Models a text area with a string of disallowed characters and a character-length limit. Neither
 * is checked here, and both are null until set.
 */
package com.vellelia.myerp.web.unitdata;

public class WebTextArea extends WebFormField {

	private String invalidChars;
	
	private Integer charLen;
	
	
	public String getInvalidChars() {
		return invalidChars;
	}

	public void setInvalidChars(String invalidChars) {
		this.invalidChars = invalidChars;
	}

	public Integer getCharLen() {
		return charLen;
	}

	public void setCharLen(Integer charLen) {
		this.charLen = charLen;
	}
}
