package com.vellelia.myerp.rfc;

/**
 * A {@code <para name="..." type="...">content</para>} element of an RFC request. The type names
 * how MidSrvRFC.convertVar reads the content (String, Integer, Double, BigDecimal, Date,
 * DateTime).
 */
public class Para {

	private String name;

	private String type;

	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
