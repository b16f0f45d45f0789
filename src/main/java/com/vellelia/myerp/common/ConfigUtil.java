/*
 * Answers configuration questions for the web middle tier: whether server exceptions are rethrown
 * in their original form, and whether a dialog or bill key counts as static. When CommonApp is not
 * in web-middle mode, each method returns true at once. Values come from SharedBundle properties.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.CommonApp;

public class ConfigUtil {
	/**
	 * Cached result of server.err.throwOrigin; null until the first read inside the lock.
	 */
	private static Boolean isThrowOrigin = null;

	/**
	 * 在Web中对处理服务器的异常进行一个咨询，有来控制是抛出原始数据内容还是统一消息
	 */
	public static boolean isThrowOrigin() {
		// 非 Web 中间层的场合都抛出原始内容
		if(!CommonApp.isWebMid()){
			return true;
		}

		try {
			// The property is read once, and later calls reuse the cached value.
			if (isThrowOrigin == null) {
				synchronized (ConfigUtil.class) {
					if (isThrowOrigin == null) {
						isThrowOrigin = VarUtil.toBool(SharedBundle
								.getProperties("server.err.throwOrigin", false));
					}
				}
			}
		} catch (Throwable e) {
			// 出现异常,需要屏蔽处理异常时抛出的异常
			DebugUtil.error(e);
			// A failed read caches false, so the property is not read again.
			isThrowOrigin = false;
		}

		return isThrowOrigin == null ? false : isThrowOrigin;
	}

	public static boolean isStaticDialog(String sBillKey) {
		if(!CommonApp.isWebMid()){
			return true;
		}

		if (BillMetaData.isPlatformDialog(sBillKey)) {
			return true;
		}
		String extraStaticTable = SharedBundle.getProperties(
				"server.extraStaticDialog", "");
		// 配置值以 | 分隔，不区分大小写查找
		return extraStaticTable.toLowerCase().indexOf(
				"|" + sBillKey.toLowerCase() + "|") >= 0;
	}

	public static boolean isStaticBill(String sBillKey) {
		if(!CommonApp.isWebMid()){
			return true;
		}

		if (BillMetaData.isPlatformBill(sBillKey)) {
			return true;
		}

		// Matching works as in isStaticDialog, with the key looked up case-insensitively between
		// bars.
		String extraStaticTable = SharedBundle.getProperties("server.extraStaticBill", "|Login|subsys_SCM_Bind|subsys_SCM_ToDoList|subsys_SCM_SOASearch|");
		// 配置值以 | 分隔，不区分大小写查找
		return extraStaticTable.toLowerCase().indexOf("|" + sBillKey.toLowerCase() + "|") >= 0;
	}
}
