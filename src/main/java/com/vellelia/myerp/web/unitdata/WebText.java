/*
 * A text field model that adds only a nullable character-length limit.
 */
package com.vellelia.myerp.web.unitdata;

public class WebText extends WebFormField {

	private Integer charLen;

	public Integer getCharLen() {
		return charLen;
	}

	public void setCharLen(Integer charLen) {
		this.charLen = charLen;
	}
}
