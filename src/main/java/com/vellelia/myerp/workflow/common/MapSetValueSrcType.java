/*
 * Value source codes: formula is 1 and dictionary IDs are 2.
 */
package com.vellelia.myerp.workflow.common;

public class MapSetValueSrcType {
	/*
	 * formula字段使用公式计算赋值
	 */
	public final static int FROM_FORMULA = 1;
	
	/*
	 * Dict_Ids从字典中取值赋值
	 */
	public final static int FROM_DICT_IDS = 2;
	
}
