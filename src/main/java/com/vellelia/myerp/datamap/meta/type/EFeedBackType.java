/*
 * Two feedback kinds with text conversion: parse ignores case and returns null for null or unknown
 * text, and toString gives the name, or an empty string for null.
 */
package com.vellelia.myerp.datamap.meta.type;

public enum EFeedBackType {
	Usual, ChangedValue;

	public static EFeedBackType parse(String str) {
		EFeedBackType result = null;

		if (Usual.name().equalsIgnoreCase(str)) {
			result = Usual;
		} else if (ChangedValue.name().equalsIgnoreCase(str)) {
			result = ChangedValue;
		}

		return result;
	}

	public static String toString(EFeedBackType type) {
		String result = "";

		if (Usual.equals(type)) {
			result = Usual.name();

		} else if (ChangedValue.equals(type)) {
			result = ChangedValue.name();
		}

		return result;
	}
}
