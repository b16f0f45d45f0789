/*
 * Turns a column key into an int by cutting off a length equal to "DtlField" and converting what
 * StringUtil.right returns.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public class ModVariable {
	
	public static int getExcelGridIndex(String columnKey) {
		if (columnKey.length() == 0) {
			return -1;
		}
		int idx = columnKey.length() - "DtlField".length();
		// Keys no longer than "DtlField" (8 characters) give -1. A null key throws
		// NullPointerException at the first length call.
		if (idx <= 0) {
			return -1;
		}
		String s = StringUtil.right(columnKey, columnKey.length() - "DtlField".length());
		int ret = VariantConvertor.toInt(s);
		return ret;
	}
}
