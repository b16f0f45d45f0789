/*
 * Vote outcomes: DISCLAIM is -1, DENY is 0 and PASS is 1.
 */
package com.vellelia.myerp.workflow.common;

public class VoteState {
	public final static int DISCLAIM = -1;
	public final static int DENY = 0;
	public final static int PASS = 1;
}
