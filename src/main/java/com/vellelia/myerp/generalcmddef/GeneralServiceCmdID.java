/*
 * Two service command codes, 0 and 1, held as static int constants.
 */
package com.vellelia.myerp.generalcmddef;

public class GeneralServiceCmdID {
	public final static int CCID = 0;
	public final static int MID_FUNCTION = 1;
}
