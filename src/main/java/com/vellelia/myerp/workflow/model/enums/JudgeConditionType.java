/*
 * Parses two condition kinds; matching uses toString(), which here equals the constant name, so
 * "on_node" gives ON_NODE.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum JudgeConditionType {
	ON_NODE, ON_TRANSITION;
	
	public static JudgeConditionType parse(String value) throws Exception {
		if (value.equalsIgnoreCase(ON_NODE.toString())) {
			return ON_NODE;
		} else if (value.equalsIgnoreCase(ON_TRANSITION.toString())) {
			return ON_TRANSITION;
		}
		throw new Exception("Unknown field");
	}
}
