/*
 * Parses the two timeout action kinds from text, ignoring case; unmatched text throws a checked
 * Exception.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum TimeOutActionType {
	UpdateWorkitem, ExecAction;
	
	public static TimeOutActionType parse(String value) throws Exception {
		if (value.equalsIgnoreCase("UpdateWorkitem")) {
			return UpdateWorkitem;
		} else if (value.equalsIgnoreCase("ExecAction")) {
			return ExecAction;
		}
		throw new Exception("Unknown field");
	}
}
