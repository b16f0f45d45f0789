/*
 * Creates the scm_ScheduledTaskLog table on first use; MidTaskManage.buildLogSql inserts into
 * these same six columns, writing one row each time a job is added to or removed from the
 * scheduler.
 */
package com.vellelia.myerp.mid.Scheduled;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

class InitScheduledTaskLog extends InitDatabase {
	/**
	 * MidTaskManage.loadTasks runs this once per data source, so the log table exists before
	 * scheduleAll queues log inserts.
	 */
	public static final InitDatabase instance = new InitScheduledTaskLog();

	@Override
	protected void init(IContext ctx) throws Throwable {
		IDBManager dbm = ctx.getDBM();
		boolean hasTable = dbm.isExistTable("scm_ScheduledTaskLog");
		if (!hasTable) {
			MidTable tbl = new MidTable("scm_ScheduledTaskLog");
			tbl.addIntField("TaskID");
			tbl.addVarcharField("TaskKey", 50);
			tbl.addVarcharField("TaskName", 50);
			tbl.addVarcharField("Formula", 255);
			tbl.addTimestampField("PerformTime");
			tbl.addVarcharField("Description", 255);

			String strSQL = DBCreator.CreateTableSQL(dbm, tbl, 1);
			dbm.executeUpdate(strSQL);
		}
	}
}
