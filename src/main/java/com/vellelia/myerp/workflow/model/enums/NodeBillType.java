/*
 * Parses three node bill kinds, comparing text without case to each constant's toString();
 * unmatched text throws a checked Exception.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum NodeBillType {
	None, New, FromFormula;
	
	public static NodeBillType parse(String value) throws Exception {
		if (value.equalsIgnoreCase(None.toString())) {
			return None;
		} else if (value.equalsIgnoreCase(New.toString())) {
			return New;
		} else if (value.equalsIgnoreCase(FromFormula.toString())) {
			return FromFormula;
		} else {
			throw new Exception("Unknown field");
		}
	}
}
