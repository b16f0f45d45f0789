/*
 * Document type codes: BILL is 0 and DIC is 100.
 */
package com.vellelia.myerp.workflow.common;

public class EDocType {
	/*
	 * 单据
	 */
	public static final int BILL = 0; 
	
	public static final int DIC = 100;
}
