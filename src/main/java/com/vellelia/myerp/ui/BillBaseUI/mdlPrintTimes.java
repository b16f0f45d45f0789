/*
 * Keeps a print log per bill: RecordPrintInfo inserts one row with the current operator on each
 * call, and GetPrintTimes counts those rows, so the count equals the number of recorded prints.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

/**
 * 单据打印功能
 */
public class mdlPrintTimes {
	private final static String TN_CP_BillPrintTimes = "CP_BillPrintTimes";// 打印信息

	// 1 记录打印信息到数据表
	public static void RecordPrintInfo(int BillID, Env env) {
		int lPrintID = 0;

		lPrintID = env.getOperatorID();

		String sSQL = "Insert Into CP_BillPrintTimes(BillID,PrintByID)" + " Values(" + BillID + "," + lPrintID + ")";

		BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
	}

	// 1 获取单据打印次数
	public static int GetPrintTimes(Env env,int BillID) throws Throwable {
		// A negative id returns 0 without querying.
		if (BillID < 0) {
			return 0;
		}
		String sSQL = "Select Count(*) As PrintTimes from CP_BillPrintTimes where BillID=" + BillID;

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		return oRst.bkGetInt("PrintTimes");
	}
}
