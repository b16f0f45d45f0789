/*
 * Reads business parameters, first from a static in-memory map and otherwise from item 10000 of
 * the CorporationAccountWrap dictionary. RefreshBussInfo reloads that dictionary item and empties
 * the map.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.HashMap;

public class mdlBussMain {
	public static HashMap<String, Object> GlobalBussInfo = new HashMap<String, Object>();

	// 取出BussInfo的值，如果BussInfo里没有从模型里取。
	public static Object GetBussInfo(BillViewer oUIDoc, String sKey) {
		return GetBussInfo(oUIDoc, sKey, null);
	}

	/**
	 * <p>
	 * 获取系统参数信息，如果Dictionary中不存在此值，则返回传入的缺省值
	 * 
	 * @param ui
	 * @param sKey
	 * @param oDefault
	 * @return
	 */
	public static Object GetBussInfo(BillViewer ui, String sKey, Object oDefault) {
		// 如果在全局map里,直接把这个值从全局map里返回.
		if (GlobalBussInfo.containsKey(sKey)) {
			return GlobalBussInfo.get(sKey);
		}

		// 否则读系统参数Dictionary缓存表
		Env env = App.getEnv(ui);

		IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "CorporationAccountWrap");

		int iID = 10000;
		if (oDic.existsItem(iID)) {
			Object oValue = oDic.getFieldValue(iID, sKey);
			// With no default, the stored value is returned as it is, even when blank; with a
			// default, a blank or null stored value is replaced by the default. If item 10000 is
			// missing, the method throws instead of returning the default.
			if (StringUtil.isBlankOrNull(oDefault))
				return oValue;
			else
				if (StringUtil.isBlankOrNull(oValue))
					return oDefault;
				else
					return oValue;
		} else
			throw new RuntimeException("系统参数里不存在参数:" + sKey);
	}

	// 根据Env刷新BussInfo
	public static Boolean RefreshBussInfo(Env env) {
		IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "CorporationAccountWrap");

		int iID = 10000;

		oDic.refresh(iID);
		// The map is cleared together with the dictionary refresh so that no old map entry hides
		// the reloaded value.
		GlobalBussInfo.clear();

		return true;
	}
}
