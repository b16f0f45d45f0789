/*
 * Parses the single shape kind, TextArea, ignoring case; any other text returns null.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum ShapeType {
	TextArea;
	
	public static ShapeType parse(String value) {

		if (value.equalsIgnoreCase("TextArea"))
			return TextArea;
		return null;
	}
}
