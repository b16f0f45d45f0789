/*
 * Creates the scm_auditNotes table, holding bill, user, time, from and to status, notes and
 * action, when it does not exist yet. MAuditMng.init runs it through the shared Instance.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.exception.BKException;

class InitAuditNotes extends InitDatabase {

	static final InitDatabase Instance = new InitAuditNotes();

	/**
	 * The constructor is private, so Instance is the only object of this class.
	 */
	private InitAuditNotes() {
	}

	public static void initDB(IContext context) throws Throwable {
		IDBManager dbm = context.getDBM();
		// Skips creation entirely when the table already exists, so columns added later do not
		// reach existing databases.
		if (!dbm.isExistTable("scm_auditNotes")) {
			MidTable table = new MidTable("scm_auditNotes");

			table.addIntField("BillID");
			table.addIntField("UserID");

			table.addTimestampField("OptDate");
			table.addVarcharField("fromStatus", 30);
			table.addVarcharField("toStatus", 30);
			// Notes are limited to 150 characters in this column.
			table.addVarcharField("notes", 150);
			table.addVarcharField("action", 30);
			String sql = DBCreator.CreateTableSQL(dbm, table, 1);
			dbm.executeUpdate(sql);
			table = null;

		}
	}

	@Override
	protected void init(IContext context) {
		try {
			initDB(context);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

}
