package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMSysBase.utilLock;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * 通用数据相关
 * 数据库相关
 */
public class GData {
	
	/**
	 * 执行查询SQL
	 * 设置指针到第一行
	 * @param context 上下文
	 * @param sSQL
	 * @return BKRowSet
	 * @throws Throwable
	 */
	public static BKRowSet DBQuery(MBillContext context, String sSQL) throws Throwable {
		BKRowSet rst = context.getDBM().getResultSet(sSQL);
		// The cursor is already on the first row, so callers can read without moving it.
		rst.bkFirst();
		return rst;
	}

	/**
	 * 取查询SQL语句的第一行第一列
	 * @param context 上下文
	 * @param sSQL
	 * @param vDefault
	 * @return 查询结果为空时返回vDefault
	 * @throws Throwable
	 */
	public static Object DBGetVal(MBillContext context, String sSQL, Object vDefault) throws Throwable {
		try {
			Object oDBGetVal = vDefault;
			BKRowSet rstQuery = DBQuery(context, sSQL);
			// Both an empty result and a null first column yield vDefault.
			if (rstQuery.bkSize() > 0)
		    	if (rstQuery.bkGetObject(1) != null) {
		    		oDBGetVal = rstQuery.bkGetObject(1);
		    	}
			return oDBGetVal;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * 取数据库的自增ID
	 * @param context 上下文
	 * @param sName 系统号
	 * @return 1个
	 * @throws Throwable
	 */
	public static int DBAutoID(MBillContext context, String sName) throws Throwable {
		// modAutoID replaces sName with "BILL", so every name draws from the same sequence.
		return modAutoID.AutoID(context, sName, 1);
	}

	/**
	 * 取数据库的自增ID
	 * @param context 上下文
	 * @param sName 系统号
	 * @param nBatch 批量数量
	 * @return
	 * @throws Throwable
	 */
	public static int DBAutoID(MBillContext context, String sName, int nBatch) throws Throwable {
		return modAutoID.AutoID(context, sName, nBatch);
	}

	/**
	 * 锁对象
	 * @param context 上下文
	 * @param sObjectName 对象名称
	 * @param nObjectID 对象ID
	 * @return True if Successful
	 */
	public static Boolean DBLock(MBillContext context, String sObjectName, int nObjectID) {
		try {
			utilLock o = new utilLock();
			// Any failure, including a lock already held, comes back as false and the cause is
			// dropped.
			o.addLock(context, sObjectName, nObjectID, false);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}	

	/**
	 * 解锁对象
	 * @param context 上下文
	 * @param sObjectName 对象名称
	 * @param nObjectID 对象ID
	 * @return True if Successful
	 */
	public static Boolean DBUnlock(MBillContext context, String sObjectName, int nObjectID) {
		try {
			utilLock o = new utilLock();
			o.freeLock(context, sObjectName, nObjectID, false);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * 执行SQL指定命令
	 * @param context 上下文
	 * @param sSQL
	 * @return True if Successful
	 * @throws Throwable
	 */
	public static Boolean DBExecSql(MBillContext context, String sSQL) throws Throwable {
		context.getDBM().executeUpdate(sSQL);
		// Always true. Failures surface only as thrown exceptions.
		return true;
	}
	
}
