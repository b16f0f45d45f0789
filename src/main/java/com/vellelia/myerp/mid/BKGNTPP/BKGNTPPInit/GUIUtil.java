package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * 用户界面相关
 */
public class GUIUtil {
	
    /**
     * 翻译
     * @param context 上下文
     * @param sNative 原文
     * @return 译文
     */
	public static String UIUtlTrans(MBillContext context, String sNative) {
		// Translation is delegated entirely to the context.
		return context.T(sNative);
	}
	
	/**
	 * 当前用户ID
	 * @param context
	 * @return
	 */
	public static int UIUtlUserID(MBillContext context) {
		// Both IDs come from the context's Env.
		return context.getEnv().getOperatorID();
	}
	
	/**
	 * 当前公司ID
	 * @param context
	 * @return
	 */
	public static int UIUtlCorpID(MBillContext context) {
		return context.getEnv().getCorpID();
	}
	
	//未实现，始终返回空字符串
	public static String UIUtlBaseInfo(String sName, String sSubSysCode) {
		return "";
	}
}
