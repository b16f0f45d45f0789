/*
 * Models a password field with a string of disallowed characters and a length limit; this class
 * enforces neither.
 */
package com.vellelia.myerp.web.unitdata;

public class WebPassword extends WebFormField {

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
