/*
 * Creates the s_autonumber counter table and the s_autonumberpool range table when they do not
 * exist yet. The pool is seeded with two ranges right after the pool table is created. The single
 * instance is also what SysAutoNumber uses to run its for-update queries, through methods it
 * inherits from InitDatabase.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import java.sql.Date;

class SysAutoNumberInitDatabase extends InitDatabase {

	/**
	 * This is the only instance; the private constructor prevents any other from being made.
	 */
	static final SysAutoNumberInitDatabase instance = new SysAutoNumberInitDatabase();

	private SysAutoNumberInitDatabase() {
	}

	@Override
	protected void init(IContext context) throws Throwable {
		IDBManager dbmgr = context.getDBM();

		if (dbmgr.isExistTable("s_autonumber") == false) {
			MidTable table = new MidTable("s_autonumber");
			// Name is limited to 30 characters, which is why SysAutoNumber shortens longer names.
			table.addVarcharField("Name", 30);
			table.addIntField("NumberValue");
			table.addIntField("EndNumber");
			table.addIntField("WarnNumber");
			dbmgr.executeUpdate(DBCreator.CreateTableSQL(dbmgr, table, 1));
		}

		if (dbmgr.isExistTable("s_autonumberpool") == false) {
			MidTable table = new MidTable("s_autonumberpool");
			table.addIntField("S_AutoNumberPoolID");
			table.addTimestampField("InputTime");
			table.addVarcharField("InputName", 50);
			table.addIntField("IniStartNumber");
			table.addIntField("IniEndNumber");
			table.addIntField("IniWarnNumber");
			table.addVarcharField("Description", 50);
			table.addVarcharField("Notes", 50);
			dbmgr.executeUpdate(DBCreator.CreateTableSQL(dbmgr, table, 1));

			Date currentDate = DateUtil.getCurrDate();
			// Pool rows are seeded only when the pool table is created in this same call, so an
			// existing pool is never reseeded. Allocation orders by IniStartNumber, so a new
			// name's first block comes from the row starting at 10000.
			dbmgr.executeUpdate("INSERT INTO s_autonumberpool (S_AUTONUMBERPOOLID, INPUTTIME, INPUTNAME, INISTARTNUMBER, INIENDNUMBER, INIWARNNUMBER, DESCRIPTION, NOTES) VALUES (1,"+UtilSQL.DateTime2SQLstr(dbmgr.getDBType(), currentDate)+",'MyERP',10000,999999999,990000000,'','')");
			dbmgr.executeUpdate("INSERT INTO s_autonumberpool (S_AUTONUMBERPOOLID, INPUTTIME, INPUTNAME, INISTARTNUMBER, INIENDNUMBER, INIWARNNUMBER, DESCRIPTION, NOTES) VALUES (2,"+UtilSQL.DateTime2SQLstr(dbmgr.getDBType(), currentDate)+",'MyERP',1000000,900000000,890000000,'','')");
		}
	}
}
