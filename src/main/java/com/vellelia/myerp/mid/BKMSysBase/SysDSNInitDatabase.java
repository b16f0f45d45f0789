/*
 * Seeds the corporation table of a data source: when no row has IsAccount = 'Y', init inserts one
 * account corporation with ID 999, using the database manager's current-timestamp SQL for both the
 * create and update times.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.InitDatabase;

/**
 * 描述: 系统初始化 继承InitDatabase，专门用于数据库初始化<br>
 */
class SysDSNInitDatabase extends InitDatabase {

	static final SysDSNInitDatabase Instance = new SysDSNInitDatabase();

	private SysDSNInitDatabase() {
	}

	/**
	 * The count query comes first, so running init again on an already seeded database inserts
	 * nothing.
	 */
	protected void init(IContext ctx) throws Throwable {
		IDBManager dbMngr = ctx.getDBM();
		String sqlCheckCorp = "select count(*) a from gp_corporation where IsAccount = 'Y'";
		BKRowSet bRsCheck = dbMngr.getPrepareResultSet(sqlCheckCorp, null);
		bRsCheck.bkNext();
		if (bRsCheck.bkGetInt(1) == 0) {
			StringBuffer sqlInsertCorp = new StringBuffer();
			// LEVEL is formatted for the current database type instead of written literally; the
			// values place the row at TLeft 3, TRight 4, ParentID 0, level 1.
			sqlInsertCorp
					.append("insert into gp_corporation (ID, Code, Name, ForeignName, status,TLeft,Tright,ParentID,")
					.append(UtilSQL.SQLFormatName("LEVEL", dbMngr.getDBType()))
					.append(",IsAccount, CREATEBYID, CREATETIME, UPDATEBYID, UPDATETIME, NOTES, FOREIGNNOTES) ")
					.append("values (999, 'MYERP', 'Boke MyERP', '', 0, 3, 4, 0, 1,'Y', 1, ").append(
							dbMngr.SQLCurrentTimeStamp(false)).append(", 1, ").append(dbMngr.SQLCurrentTimeStamp(false))
					.append(", '', '')");
			dbMngr.executePrepareUpdate(sqlInsertCorp.toString(), null);
		}
	}
}
