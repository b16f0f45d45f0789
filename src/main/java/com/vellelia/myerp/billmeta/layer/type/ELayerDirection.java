/*
 * Two layer directions with a string round trip: parse maps an exact, case-sensitive name to its
 * constant, and toString maps a constant back to that name.
 */
package com.vellelia.myerp.billmeta.layer.type;

public enum ELayerDirection {
	VERTICAL, HORIZONTAL;

	public static ELayerDirection parse(String s) {
		// Any other text, including null or a lowercase name, falls through and yields null.
		ELayerDirection e = null;
		if ("VERTICAL".equals(s)) {
			e = VERTICAL;
		} else if ("HORIZONTAL".equals(s)) {
			e = HORIZONTAL;
		}
		return e;
	}

	public static String toString(ELayerDirection e) {
		String s = "";

		if (e != null) {
			switch (e) {
			case VERTICAL:
				s = "VERTICAL";
				break;
			case HORIZONTAL:
				s = "HORIZONTAL";
				break;
			default:
				break;
			}
		}

		return s;
	}
}
