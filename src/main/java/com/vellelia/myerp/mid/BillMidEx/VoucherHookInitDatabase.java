/*
 * Creates the voucher hook table when the database is initialized. The single instance builds
 * CREATE TABLE SQL from the MidTable returned by MBillGL.getVoucherHook and runs it through the
 * context's database manager.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.exception.BKException;

/**
 * 根据定义初始化系统数据库
 *  
 */
class VoucherHookInitDatabase extends InitDatabase {
	final static InitDatabase instance = new VoucherHookInitDatabase();

	private VoucherHookInitDatabase() {
	}

	@Override
	protected void init(IContext context) {
		try {
			MidTable voucherHook = MBillGL.getVoucherHook();
			IDBManager dbm = context.getDBM();
			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, voucherHook, 1));
		}
		catch (Throwable ex) {
			// Any throwable is rethrown as whatever BKException.dealEx returns.
			throw BKException.dealEx(ex);
		}
	}
}
