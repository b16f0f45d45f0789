/*
 * Holds two numeric constants: a maximum deviation and a default division scale.
 */
package com.vellelia.myerp.common;

public class DoubleUtil {

	/**
	 * 最大的偏差
	 */
	private static double DELTA = 0.000001;

	/**
	 * 默认的除法运算精度
	 */
	private static final int DEF_DIV_SCALE = 10;

}
