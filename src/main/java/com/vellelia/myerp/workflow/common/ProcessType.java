/*
 * Independent groups of int codes whose values overlap; for example, CHAIN, AUTHORIZE and BILL_KEY
 * are all 1, so a code means something only within its own group.
 */
package com.vellelia.myerp.workflow.common;

public class ProcessType {
	public final static int NORMAL = 0;
	public final static int CHAIN = 1;
	public final static int BATCH = 2;
	public final static int BOTH = 3;
	
	public final static int AUTHORIZE = 1;
	public final static int DELEGATE = 2;
	
	
	public final static int BILL_KEY = 1;
	public final static int WORKFLOW_KEY = 2;
	public final static int Total = 3;
	
	public final static int IN_USE = 1;
	public final static int OUT_USE = 0;

}
