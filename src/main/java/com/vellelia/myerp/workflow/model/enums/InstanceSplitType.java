/*
 * Parses the three split modes by comparing text without case to each constant's name(), so
 * "custom_async" yields CUSTOM_ASYNC and unknown text throws.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum InstanceSplitType {
	SYNC, ASYNC, CUSTOM_ASYNC;
	
	public static InstanceSplitType parse(String value) throws Exception {
		if (value.equalsIgnoreCase(SYNC.name())) {
			return SYNC;
		}
		else if (value.equalsIgnoreCase(ASYNC.name())) {
			return ASYNC;
		}
		else if (value.equalsIgnoreCase(CUSTOM_ASYNC.name())) {
			return CUSTOM_ASYNC;
		}
		else
			throw new Exception("Unknown field");
	}
}
