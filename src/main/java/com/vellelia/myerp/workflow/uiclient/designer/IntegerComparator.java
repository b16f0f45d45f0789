/*
 * Orders objects numerically by parsing each toString() as an int; non-integer text throws
 * NumberFormatException.
 */
package com.vellelia.myerp.workflow.uiclient.designer;

import java.util.Comparator;

public class IntegerComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		int int1 = Integer.parseInt(o1.toString());
		int int2 = Integer.parseInt(o2.toString());

		return int1 == int2 ? 0 : int1 < int2 ? -1 : 1;
	}

}
