/*
 * Maps text to an exception kind, ignoring case.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum ExceptionType {
	NoParticipator, NoRoute, All;
	
	public static ExceptionType parse(String value) {
		if (value.equalsIgnoreCase("NoParticipator")) {
			return NoParticipator;
		} else if (value.equalsIgnoreCase("NoRoute")) {
			return NoRoute;
		} else if (value.equalsIgnoreCase("All")) {
			return All;
		}
		// Unrecognised text yields null, not an exception, so callers must null-check the result.
		return null;
	}
}
