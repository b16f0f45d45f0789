/*
 * Constants for the five scheduling units; MapTimerTask uses these values to index its task lists
 * and its step array.
 */
package com.vellelia.myerp.mid.maptask;

import com.vellelia.myerp.common.AbstractEnum;

/**
 * 任务类型枚举
 */
class ETaskType extends AbstractEnum{
	private static final long serialVersionUID = 1L;
	/**
	 * 分钟
	 */
	public static final int ConstMinute = 0;
	/**
	 * 小时
	 */
	public static final int ConstHour = 1;

	/**
	 * 每日
	 */
	public static final int ConstDay = 2;
	/**
	 * 每月
	 */
	public static final int ConstMonth = 3;
	/**
	 * 每年
	 */
	public static final int ConstYear = 4;	
}
