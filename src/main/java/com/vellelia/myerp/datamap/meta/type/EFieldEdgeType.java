/*
 * Field edge kinds FIELD, CONST and FORMULA with string conversion. parse ignores case, so
 * "formula" gives FORMULA, and unmatched or null input gives null; toString returns the constant's
 * name, or "" for null.
 */
package com.vellelia.myerp.datamap.meta.type;

public enum EFieldEdgeType {
	FIELD, CONST, FORMULA;

	public static EFieldEdgeType parse(String str) {
		EFieldEdgeType result = null;

		if (FIELD.name().equalsIgnoreCase(str)) {
			result = FIELD;
		} else if (CONST.name().equalsIgnoreCase(str)) {
			result = CONST;
		} else if (FORMULA.name().equalsIgnoreCase(str)) {
			result = FORMULA;
		}

		return result;
	}

	public static String toString(EFieldEdgeType type) {
		String result = "";

		if (FIELD.equals(type)) {
			result = FIELD.name();

		} else if (CONST.equals(type)) {
			result = CONST.name();

		} else if (FORMULA.equals(type)) {
			result = FORMULA.name();
		}

		return result;
	}
}
