/*
 * Parses whether participators are included or excluded, ignoring case; any other text throws a
 * checked Exception.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum ParciparatorType {
	Include, Exclude;
	
	public static ParciparatorType parse(String value) throws Exception {
		if (value.equalsIgnoreCase("Include")) {
			return Include;
		} else if (value.equalsIgnoreCase("Exclude")) {
			return Exclude;
		}
		throw new Exception("Unknown field");
	}
}
