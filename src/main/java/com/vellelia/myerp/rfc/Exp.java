package com.vellelia.myerp.rfc;

/**
 * The {@code <exp>} element of an RFC request: the expression to evaluate, as the element text.
 */
public class Exp {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
