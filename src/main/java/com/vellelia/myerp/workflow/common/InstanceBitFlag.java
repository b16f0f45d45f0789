/*
 * Holds only the default operator ID constant, which is 0.
 */
package com.vellelia.myerp.workflow.common;

public class InstanceBitFlag {
	

	/*
	 * 缺省操作员ID
	 */
	public final static int DEFAULT_OPERATOR_ID = 0;

	
	
	
}
