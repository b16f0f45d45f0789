/*
 * Lists horizontal (Left, Center, Right) and vertical (Top, VCenter, Bottom) text alignments and
 * parses their names, ignoring case.
 */
package com.vellelia.myerp.workflow.model.enums;

public enum NodeTextAlign {
	Left, Center, Right, Top, VCenter, Bottom;

	public static NodeTextAlign parse(final String value) throws Exception {
		if (value.equalsIgnoreCase("Left"))
			return NodeTextAlign.Left;
		else if (value.equalsIgnoreCase("Center"))
			return NodeTextAlign.Center;
		else if (value.equalsIgnoreCase("Right"))
			return NodeTextAlign.Right;
		else if (value.equalsIgnoreCase("Top"))
			return NodeTextAlign.Top;
		else if (value.equalsIgnoreCase("VCenter"))
			return NodeTextAlign.VCenter;
		else if (value.equalsIgnoreCase("Bottom"))
			return NodeTextAlign.Bottom;
		// Reached only when none of the six names matched; a null value fails earlier with
		// NullPointerException.
		throw new Exception("Unknown field");
	}
}
