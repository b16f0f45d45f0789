package com.vellelia.myerp.common;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public class ObjectUtil {
	/**
	 * As VariantConvertor.toInt: decimals are cut toward zero.
	 */
	public static int getInt(Object o) {
		return VariantConvertor.toInt(o);
	}
}
