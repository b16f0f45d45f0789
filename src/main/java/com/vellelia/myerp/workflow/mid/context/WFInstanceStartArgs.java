/*
 * Mutable result holder for starting an instance; the result code defaults to 1 and the start flag
 * to false.
 */
package com.vellelia.myerp.workflow.mid.context;

public class WFInstanceStartArgs {
	
	public boolean startInstance = false;
	
	public int binaryResult = 1;//审批流操作结果
	
	public String resultInfo;//审批流结果描述信息
	
	public String userInfo;//用户信息描述
}
