package com.vellelia.myerp.billform.prop;

/**
 * A titled group of rows in the property table, found by its key.
 */
public class PropertyGroup {

	private String key;

	private String caption;

	public PropertyGroup(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}
}
