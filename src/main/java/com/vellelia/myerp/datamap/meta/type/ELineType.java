/*
 * Line kinds with text round-tripping: parse("focus") yields FOCUS, unmatched or null text yields
 * null, and toString(type) returns the exact constant name, or an empty string for null.
 */
package com.vellelia.myerp.datamap.meta.type;

public enum ELineType {
	USUAL, RELATION, FOCUS;

	public static ELineType parse(String str) {
		ELineType result = null;

		if (USUAL.name().equalsIgnoreCase(str)) {
			result = USUAL;
		} else if (RELATION.name().equalsIgnoreCase(str)) {
			result = RELATION;
		} else if (FOCUS.name().equalsIgnoreCase(str)) {
			result = FOCUS;
		}

		return result;
	}

	public static String toString(ELineType type) {
		String result = "";

		if (USUAL.equals(type)) {
			result = USUAL.name();

		} else if (RELATION.equals(type)) {
			result = RELATION.name();

		} else if (FOCUS.equals(type)) {
			result = FOCUS.name();
		}

		return result;
	}
}
