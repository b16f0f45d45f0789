/*
 * Pairs string property names with int codes for grid and control properties.
 */
package com.vellelia.myerp.billform;

public class BillFormConst {
	// grid行模式
	public static final String GP_ROWMODE = "rowmode";
	/**
	 * Codes run from 1 to 9 in declaration order, and each string name is followed by its code.
	 */
	public static final int E_GP_ROWMODE = 1;
	// grid单选模式
	public static final String GP_SINGLESELECT = "singleselect";
	public static final int E_GP_SINGLESELECT = 2;
	// grid标题排序
	public static final String GP_HEADERSORT = "headersort";
	public static final int E_GP_HEADERSORT = 3;
	// 表格行数
	public static final String GP_ROWS = "rows";
	public static final int E_GP_ROWS = 4;
	// 表格行
	public static final String GP_ROW = "row";
	public static final int E_GP_ROW = 5;
	// 锁定
	public static final String P_LOCK = "lock";
	public static final int E_P_LOCK = 6;
	// 可见性
	public static final String P_VISIBLE = "visible";
	public static final int E_P_VISIBLE = 7;
	// 可用性
	public static final String P_ENABLED = "enabled";
	public static final int E_P_ENABLED = 8;
	// 标题
	public static final String P_CAPTION = "caption";
	public static final int E_P_CAPTION = 9;

}
