/*
 * Converts timeout time units between text and constants. parse ignores case and throws on unknown
 * text; toString returns the exact constant name.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum TimeOutTimeType {
	WorkDay, Second, Custom;
	
	public static TimeOutTimeType parse(String value) throws Exception {
		if(value.equalsIgnoreCase(WorkDay.name())) {
			return WorkDay;
		}
		else if(value.equalsIgnoreCase(Second.name())) {
			return Second;
		}
		else if(value.equalsIgnoreCase(Custom.name())) {
			return Custom;
		}
		else
			throw new Exception("Unknown field");
	}
	
	/**
	 * A null argument returns null instead of throwing, unlike parse, where null input throws
	 * NullPointerException.
	 */
	public static String toString(TimeOutTimeType timeOutTimeType) {
		String value = null;
		if(timeOutTimeType != null) {
			switch(timeOutTimeType) {
			case WorkDay:
				value ="WorkDay" ;
				break;
			case Second:
				value = "Second";
				break;
			case Custom:
				value = "Custom";
				break;
				default:
					value = null ;
			}
		}
		return value ;
	}
}
