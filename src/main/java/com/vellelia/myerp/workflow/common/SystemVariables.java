/*
 * Names of the $-prefixed system variables, plus a helper that lists them.
 */
package com.vellelia.myerp.workflow.common;

import java.util.ArrayList;
import java.util.List;

public class SystemVariables {
	
	public static String OPERATOR = "$Operator";	//操作人ID
	public static String NOW = "$Now";				//当前时间
	public static String RESULTINFO = "$ResultInfo"; //审批信息
	
	/**
	 * Builds a new list on each call from the current non-final field values, in the order
	 * operator, now, result info.
	 */
	public static List getSystemVariables()
	{
		List vaList = new ArrayList();
		vaList.add(OPERATOR);
		vaList.add(NOW);
		vaList.add(RESULTINFO);
		return vaList;
	}
}
