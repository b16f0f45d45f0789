/*
 * Packs an error text or error number and its arguments into one string wrapped in double
 * backticks. Each piece is written as its length, a comma and its text, so a piece can be split
 * back out even when it contains commas.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * 错误处理相关
 */
public class GError {
	
	/**
	 * 将错误文本和参数打包为指定格式
	 * @param vFmt 错误文本或错误编号
	 * @param aArgs 参数
	 * @return 打包后的错误文本（示例）：``S,8,123 Err1,2,v1,2,v2``
	 * @throws Throwable
	 */
	public static String ErrPack(Object vFmt, Object... aArgs) throws Throwable {
		return ErrPackV(vFmt, aArgs);
	}
	public static String ErrPackV(Object vFmt, Object[] vArgs) throws Throwable {
		String ERR_SEP = "``";
		
		try {
			//定义变量
			int nIndex = -2;
			String sResult = VariantConvertor.toString(vFmt);
			
			//错误文本
			if (vFmt instanceof String) {
				sResult = "S," + sResult.length() + "," + sResult;
			} else {
				// A non-String vFmt whose text StringUtil counts as numeric is tagged I, and any
				// other value is tagged S. For example, 123 with argument "v1" gives
				// ``I,3,123,2,v1``.
				if (StringUtil.isNumeric(sResult)) {
					sResult = "I," + sResult.length() + "," + sResult; //整数
				} else {
					sResult = "S," + sResult.length() + "," + sResult; //文本
				}
			}
			
			//格式参数
			//0..N
			for (nIndex = 0; nIndex < vArgs.length; nIndex++) {
				String sArg = VariantConvertor.toString(vArgs[nIndex]);
				sResult = sResult + "," + sArg.length() + "," + sArg;
			}
			
			return ERR_SEP + sResult + ERR_SEP;
		} catch (Throwable t) {
			throw t;
		}
	}
}
