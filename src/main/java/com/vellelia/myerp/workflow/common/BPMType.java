/*
 * Maps the type names "WORKFLOW" and "BPM" to codes 1 and 2; Complex and Simple are separate label
 * strings.
 */
package com.vellelia.myerp.workflow.common;

public class BPMType {
	public final static int WORKFLOW = 1;
	public final static int BPM = 2;
	public final static String STR_WORKFLOW = "WORKFLOW";
	public final static String STR_BPM = "BPM";
	
	public final static String TYPE_INFO_C = "Complex";
	public final static String TYPE_INFO_S = "Simple";

	/**
	 * Matching is exact and case-sensitive; any other string returns -1, and null throws
	 * NullPointerException.
	 */
	public static int getType(String _sType)
	{
		if (_sType.equals(STR_WORKFLOW)) {
			return WORKFLOW;
		} else if (_sType.equals(STR_BPM)) {
			return BPM;
		} else {
			return -1;
		}
	}

}
