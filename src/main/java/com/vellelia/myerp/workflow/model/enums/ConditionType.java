/*
 * Names three condition kinds and maps text to them ignoring case; any other string throws a
 * checked Exception.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum ConditionType {
	NUMBER, RATE, FORMULA;
	
	public static ConditionType parse(String value) throws Exception {
		if (value.equalsIgnoreCase(NUMBER.name())) {
			return NUMBER;
		} else if (value.equalsIgnoreCase(RATE.name())) {
			return RATE;
		} else if (value.equalsIgnoreCase(FORMULA.name())) {
			return FORMULA;
		}
		throw new Exception("Unknown field");
	}
}
