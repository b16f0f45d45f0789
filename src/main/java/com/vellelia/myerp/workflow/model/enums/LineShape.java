/*
 * Parses line shape names into five constants, ignoring case, and throws a checked Exception for
 * anything else.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum LineShape {
	BorkenLine, LineShape1, LineShape2, LineShape3, LineShape4;
	
	public static LineShape parse(String value) throws Exception {

		if (value.equalsIgnoreCase("BorkenLine"))
			return BorkenLine;
		else if (value.equalsIgnoreCase("LineShape1"))
			return LineShape1;
		// These plain if checks act the same as the else-if chain above, because each matched
		// branch returns at once.
		if (value.equalsIgnoreCase("LineShape2"))
			return LineShape2;
		if (value.equalsIgnoreCase("LineShape3"))
			return LineShape3;
		if (value.equalsIgnoreCase("LineShape4"))
			return LineShape4;
		throw new Exception("Unknown field");
	}
}
