/*
 * Parses fork modes from text, ignoring case; unmatched text throws a checked Exception.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum ForkType {
	All, Mutex;
	
	public static ForkType parse(String value) throws Exception {
		if (value.equalsIgnoreCase("All")) {
			return All;
		} else if (value.equalsIgnoreCase("Mutex")) {
			return Mutex;
		} else {
			throw new Exception("Unknown field");
		} 
	}
}
