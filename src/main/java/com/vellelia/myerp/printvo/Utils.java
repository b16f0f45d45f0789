package com.vellelia.myerp.printvo;

import java.io.File;

/**
 * File helpers of the print designer.
 */
public class Utils {

	/**
	 * The lower-case extension of the file name, without the dot: "Logo.PNG" gives "png". Null when
	 * the name has no dot or ends with one.
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1) {
			return name.substring(i + 1).toLowerCase();
		}
		return null;
	}
}
