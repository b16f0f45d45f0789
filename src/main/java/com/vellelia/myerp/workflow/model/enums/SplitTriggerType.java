/*
 * Parses split trigger kinds by comparing text, ignoring case, with each constant's name(); NONE
 * must be given as text, because unmatched input throws instead of falling back to NONE.
 */
package com.vellelia.myerp.workflow.model.enums;

/**
 * 拆分触发类型
 */
public enum SplitTriggerType {
	NONE, BILL_SPLIT, INSTANCE_END, INSTANCE_START;
	
	public static SplitTriggerType parse(String value) throws Exception {

		if (value.equalsIgnoreCase(BILL_SPLIT.name())) {
			return BILL_SPLIT;
		} 
		else if (value.equalsIgnoreCase(INSTANCE_END.name())) {
			return INSTANCE_END;
		} 
		else if (value.equalsIgnoreCase(INSTANCE_START.name())) {
			return INSTANCE_START;
		} 
		else if (value.equalsIgnoreCase(NONE.name())) {
			return NONE;
		} else
			throw new Exception("Unknown field");
	}
	
}
