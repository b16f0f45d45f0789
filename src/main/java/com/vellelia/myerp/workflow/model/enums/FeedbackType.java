/*
 * Defines three feedback kinds and parses text by comparing it without case to each constant's
 * name(), so renaming a constant changes the accepted text.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum FeedbackType {
	GlobalBill, NodeBill, NoFeedback;
	
	public static FeedbackType parse(String value) throws Exception {
		if (value.equalsIgnoreCase(GlobalBill.name())) {
			return GlobalBill;
		} else if (value.equalsIgnoreCase(NodeBill.name())) {
			return NodeBill;
		} else if (value.equalsIgnoreCase(NoFeedback.name())) {
			return NoFeedback;
		}
		throw new Exception("Unknown field");
	}
}
