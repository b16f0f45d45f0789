/*
 * Builds a TextArea for the tag "TextArea"; any other tag returns null.
 */
package com.vellelia.myerp.workflow.model.node;

public class ModelShapeFactory {

	static public Shape createElement(String tagName) {
		Shape e = null;
		if ("TextArea".equals(tagName)) {
			e = new TextArea();
		}
		return e;
	}
}
