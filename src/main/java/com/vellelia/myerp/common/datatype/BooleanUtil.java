package com.vellelia.myerp.common.datatype;

/**
 * Boolean readings of variant values.
 */
public class BooleanUtil {
	/**
	 * Looks only at the value itself: a Boolean as it is, a number as non-zero, text "true"
	 * or "false" (any case) or a number in text; anything else, null included, gives def.
	 */
	public static boolean shallowCheckVariable(Object v, boolean def) {
		if (v == null) {
			return def;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue() != 0;
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			if ("true".equalsIgnoreCase(s)) {
				return true;
			}
			if ("false".equalsIgnoreCase(s)) {
				return false;
			}
			try {
				return Double.parseDouble(s) != 0;
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}
}
