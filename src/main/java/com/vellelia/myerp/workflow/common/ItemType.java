/*
 * Item kind codes: NORMAL is 0 and BEGIN is 1.
 */
package com.vellelia.myerp.workflow.common;

public class ItemType {
	
	/*
	 * 正常的一般条与存储于pool中的Item
	 */
	public final static int NORMAL = 0; 
	
	/*
	 * 由Begin启动的Item，
	 * 最终owner不是Begin
	 */
	public final static int BEGIN = 1; 
}
