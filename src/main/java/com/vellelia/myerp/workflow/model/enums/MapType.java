/*
 * Parses one of two map kinds from text ignoring case; unknown text returns null.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum MapType {
	AllData, SingleRow;
	
	public static MapType parse(String value) {

		if (value.equalsIgnoreCase("AllData"))
			return AllData;
		else if (value.equalsIgnoreCase("SingleRow"))
			return SingleRow;
		return null;
	}
}
