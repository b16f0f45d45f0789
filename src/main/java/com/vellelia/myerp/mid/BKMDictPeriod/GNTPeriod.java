/*
 * Opens, in one call, every data object registered for the CP_Period table. OpenAll can lock the
 * table first, then lists the registered objects through SysDBQuery.DBObjTable. It creates each
 * object from its DBOBJPROGID under the com.vellelia.myerp.mid package and calls its
 * IDBObject.open with a CorpID filter built from the environment's cluster ID. Row sets fill
 * rstData in list order, and the table names are joined with DataConstant.STR_SEPARATOR.
 */
package com.vellelia.myerp.mid.BKMDictPeriod;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.BKMSysBase.utilLock;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class GNTPeriod {
	
	/**
	 * OpenAll
	 * @param richContext
	 * @param strTableNames
	 * @param rstData
	 * @param bLock
	 * @throws Throwable
	 */
	public static void OpenAll(MBillContext richContext, RefParameter<String> strTableNames, RefParameter<BKRowSet[]> rstData, Boolean bLock) throws Throwable
	{
		if(bLock)
		{
			// 加锁
			utilLock oLock = new utilLock();
			// The lock is taken before any object is opened, so every open runs under it.
			oLock.addLock(richContext, STR_TABLENAME, -1, true);
		}
		// These two holders are reused for each object; open overwrites them before their values
		// are copied out.
		RefParameter<String> strCurTable = new RefParameter<String>();
		RefParameter<BKRowSet> rstCurTable = new RefParameter<BKRowSet>();
		String strProgID, strWherePart;
		IDBObject objDBObject;
		DBManager  dbm =richContext.getDBM();
		BKRowSet rst = SysDBQuery.DBObjTable(richContext,STR_TABLENAME, dbm, null);
		if (rst.bkFirst())
		{
			// Rem 统计需要处理的子表的个数
			rstData.refValue = new BKRowSet[rst.bkSize()];
			for(int i = 0; i < rst.bkSize(); i++)
			{
				// Positions on row i + 1, so the zero-based loop index maps onto row numbers that
				// start at 1.
				rst.bkAbsolute(i + 1);
				// A DBOBJPROGID of BKMDictPeriod.DBPeriod yields
				// com.vellelia.myerp.mid.BKMDictPeriod.DBPeriod, and that class must implement
				// IDBObject for the cast below.
				strProgID = "com.vellelia.myerp.mid." + rst.bkGetString("DBOBJPROGID");

				// 生成数据包
				objDBObject = (IDBObject) RttiUtil.instance(strProgID);

				// WHere 部分
				strWherePart = String.format("CorpID= %s",  richContext.getEnv().getClusterID());
				objDBObject.open(strWherePart, strCurTable, rstCurTable, bLock, richContext);
				// The first name is stored as is; each later name is appended after the separator.
				if(i == 0)
				{
					strTableNames.refValue = strCurTable.refValue;
				}
				else
				{
					strTableNames.refValue += DataConstant.STR_SEPARATOR + strCurTable.refValue;
				}
				rstData.refValue[i] = rstCurTable.refValue;
			}
		}else{
			// An empty registration list is an error, and the list is closed before BKError 12345
			// is thrown.
			rst.close();
			throw new BKError(12345, null, "OpenAll发生异常");
		}
		rst.close();
	}
	
	private static String STR_TABLENAME = "CP_Period";
	


}
