/*
 * Joins a subsystem code and a path into a comma-separated meta key, e.g. SD and A give "SD,A".
 */
package com.vellelia.myerp.billui.rights;

public class PathStrItem {
	public String subSysCode = "";
	public String path = "";

	public PathStrItem(String initSubSysCode, String initPath) {
		subSysCode = initSubSysCode;
		path = initPath;
	}

	public String getMetaKey() {
		return subSysCode + "," + path;
	}
}
