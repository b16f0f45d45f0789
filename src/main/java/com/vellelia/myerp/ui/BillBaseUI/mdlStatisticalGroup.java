/*
 * Looks up statistical group names and display status by code from a cache loaded from
 * CP_STATISTICALGROUP. Both public lookups first call GetAllStatisticalGroup, which fills a shared
 * array and a code-to-index map only on the first call. Later changes to the table are therefore
 * not seen for the rest of the process.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.util.HashMap;

public class mdlStatisticalGroup {
	private static HashMap<String, Integer> oColGroup = null;
	private static TypeStatisticalGroup[] ArraytStatisticalGroup = null;

	/*****
	 * 根据输入代码查询出统计项名称
	 * 
	 * @param GCode
	 *            统计组代码
	 * @return 返回该代码对应的统计项名称
	 * @throws Throwable
	 */
	public static String ReadGroupName(Env env, String GCode) throws Throwable {
		GetAllStatisticalGroup(env);

		try {
			int lIndex;
			lIndex = oColGroup.get(GCode);
			// A JVM whose user.language is Chinese gets Name; all others get ForeignName.
			if (System.getProperties().getProperty("user.language").toLowerCase().equals("zh")) {
				return ArraytStatisticalGroup[lIndex].getName();
			} else {
				return ArraytStatisticalGroup[lIndex].getForeignName();
			}

		} catch (Throwable e) {
			// An unknown code makes the map return null, and unboxing it to int throws. That
			// failure, like any other here, is reported as an undefined group.
			throw new RuntimeException("系统中没有定义这样的统计组属性");
		}
	}

	/*****
	 * 根据输入代码查询出该代码对应的统计项状态
	 * 
	 * @param GCode
	 *            统计组代码
	 * @return 返回统计组是否显示的状态
	 * @throws Throwable
	 */
	public static Boolean DisPlayGroup(Env env, String GCode) throws Throwable {
		GetAllStatisticalGroup(env);

		try {
			int lIndex;
			lIndex = oColGroup.get(GCode);
			return ArraytStatisticalGroup[lIndex].getStatus();

		} catch (Throwable e) {
			throw new RuntimeException("系统中没有定义这样的统计组属性");
		}
	}

	/**
	 * 读取所有的统计分组
	 * 
	 * @throws Throwable 
	 */
	private static void GetAllStatisticalGroup(Env env) throws Throwable {


		if (oColGroup == null) {
			HashMap<String, Integer> oNewColGroup = new HashMap<String,Integer>();

			ArraytStatisticalGroup = null;

			String sSQL = "SELECT Code,Name,ForeignName,Status FROM CP_STATISTICALGROUP"
					+ " WHERE NodeType=1 AND ID<>-1";

			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (oRst.bkSize() > 0) {
				ArraytStatisticalGroup = new TypeStatisticalGroup[oRst.bkSize()];

				oRst.bkFirst();
				for (int i = 0; i < oRst.bkSize(); i++) {
					ArraytStatisticalGroup[i] = new TypeStatisticalGroup();
					ArraytStatisticalGroup[i].setCode(oRst.bkGetString(1));
					ArraytStatisticalGroup[i].setName(oRst.bkGetString(2));
					ArraytStatisticalGroup[i].setForeignName(oRst.bkGetString(3));
					ArraytStatisticalGroup[i].setStatus(oRst.bkGetInt(4) == 1);

					oNewColGroup.put(ArraytStatisticalGroup[i].getCode(), i);

					oRst.bkNext();
				}
			}
			// The map is assigned last, after the array is filled. Even an empty result leaves it
			// non-null, so the query is never repeated.
			oColGroup = oNewColGroup;
		}

	}
}
