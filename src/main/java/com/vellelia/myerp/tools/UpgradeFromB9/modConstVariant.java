/*
 * Holds three groups of string constants for operators, settle modes and employees. Each group
 * pairs a dictionary key with two table names, one named B9TabName and one named CSTTabName.
 */
package com.vellelia.myerp.tools.UpgradeFromB9;

/**
 * 静态常量定义模块.
 */
public class modConstVariant {
	public static final String STR_DictKey_Operator = "Operator";
	public static final String STR_B9TabName_Operator = "czy";
	public static final String STR_CSTTabName_Operator = "gp_operator";
	
	public static final String STR_DictKey_SettleMode = "SettleMode";
	public static final String STR_B9TabName_SettleMode = "JSFF";
	public static final String STR_CSTTabName_SettleMode = "gp_settlemode";
	
	public static final String STR_DictKey_Employee = "Employee";
	public static final String STR_B9TabName_Employee = "YWY";
	public static final String STR_CSTTabName_Employee = "CP_Employee";
}
