/*
 * Creates the scm_ScheduledTask table, one row per scheduled task definition, the first time init
 * runs against a database that lacks it; later runs find the table and do nothing.
 */
package com.vellelia.myerp.mid.Scheduled;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

class InitScheduledTask extends InitDatabase {
	/**
	 * Shared instance that MidTaskManage also uses to query task rows through
	 * InitDatabase.getResultSetFirst.
	 */
	public static final InitDatabase instance = new InitScheduledTask();

	@Override
	protected void init(IContext ctx) throws Throwable {
		IDBManager dbm = ctx.getDBM();
		// The existence check is what lets init run again without trying to create the table a
		// second time.
		boolean bl = dbm.isExistTable("scm_ScheduledTask");
		if (!bl) {
			MidTable tbl = null;
			tbl = new MidTable("scm_ScheduledTask");
			tbl.addIntField("BillID");
			tbl.addVarcharField("TaskKey", 50);
			tbl.addVarcharField("TaskName", 50);
			tbl.addVarcharField("CronExpression", 50);
			tbl.addVarcharField("Formula", 255);
			tbl.addVarcharField("UserCode", 50);
			tbl.addVarcharField("RoleCode", 50);
			tbl.addVarcharField("Status", 10);
			tbl.addVarcharField("Description", 255);

			String sSql = DBCreator.CreateTableSQL(dbm, tbl, 1);
			dbm.executeUpdate(sSql);
		}
	}
}
