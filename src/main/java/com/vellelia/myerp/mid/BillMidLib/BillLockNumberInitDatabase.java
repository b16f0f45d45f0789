/*
 * Creates the SCM_LockNum table with integer columns BillID, LockNum and DtlLockNum when the
 * database lacks it, run through the InitDatabase mechanism via the single shared instance.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

/**
 * 单据加锁版本号管理对象初始化过程
 */
class BillLockNumberInitDatabase extends InitDatabase {
	// 单例对象
	final static InitDatabase instance = new BillLockNumberInitDatabase();

	// 私有化构造函数，外部通过单例instance获取
	private BillLockNumberInitDatabase() {
	}

	@Override
	protected void init(IContext context) throws Throwable {
		// 表不存在时创建加锁版本号表
		IDBManager dbm = context.getDBM();
		// The existence check lets init run again against a database that already has the table.
		if (!dbm.isExistTable("SCM_LockNum")) {
			MidTable mt = new MidTable("SCM_LockNum");
			mt.addIntField("BillID");
			mt.addIntField("LockNum");
			mt.addIntField("DtlLockNum");
			String sql = DBCreator.CreateTableSQL(dbm, mt, 1);
			dbm.executeUpdate(sql);
		}
	}
}
