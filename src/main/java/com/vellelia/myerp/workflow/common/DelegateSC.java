/*
 * Marker strings that replace a bill key to mean all bills or all workflows.
 */
package com.vellelia.myerp.workflow.common;

public class DelegateSC {
	/*
	 * 全部单据，来替代单据key，表示全部授权
	 */
	public static final String ALL_BILL = "#$%All_BILL%$#";
	
	/*
	 * 全部工作流，来替代单据key，表示全部流程
	 */
	public static final String ALL_WF = "#$%All_WF%$#";
}
