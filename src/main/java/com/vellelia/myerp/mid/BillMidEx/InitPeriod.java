/*
 * Creates and fills the cp_period table when it is absent, giving one row per calendar month from
 * 2000 through 2030 for the context's corporation, with the month's first and last dates. An
 * existing table is left untouched, and any failure is rethrown via BKException.dealEx.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.exception.BKException;

import java.util.Date;

class InitPeriod extends InitDatabase {
	static final InitDatabase instance = new InitPeriod();

	private InitPeriod() {
	}

	@Override
	protected void init(IContext context) {
		try {
			IDBManager dbm = context.getDBM();
			if (!dbm.isExistTable("cp_period")) {
				MidTable table = new MidTable("cp_period");
				table.addIntField("ID");
				table.addIntField("CorpID");
				table.addTimestampField("startDate");
				table.addTimestampField("endDate");
				dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, table, 1));
				table = null;
				// 31 years of 12 months give 372 rows.
				for (int year = 2000; year <= 2030; year++) {
					for (int month = 1; month <= 12; month++) {
						Date startDate = DateUtil.getDate(year, month, 1);
						Date endDate = DateUtil.getLastDateInMonth(year, month);
						// The ID is the year followed by a two-digit month: month 3 appends 03 and
						// month 11 appends 11.
						dbm.executeUpdate("insert into cp_period (ID, CorpID, startDate, endDate) values ("
								+ year + (month > 9 ? "" : "0") + month + "," + context.getEnv().getCorpID() + ","
								+ UtilSQL.DateTime2SQLstr(dbm.getDBType(), startDate) + ","
								+ UtilSQL.DateTime2SQLstr(dbm.getDBType(), endDate) + ")");
					}
				}
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}
}
