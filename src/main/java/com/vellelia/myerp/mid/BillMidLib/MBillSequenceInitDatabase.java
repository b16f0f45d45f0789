/*
 * Creates the SCM_SEQUENCE table, with a 50-character KEY column and an integer ID column, only
 * when the database lacks it. MBillSequence reads and writes that table and reaches this class
 * through the static instance.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

class MBillSequenceInitDatabase extends InitDatabase {

	static final MBillSequenceInitDatabase instance = new MBillSequenceInitDatabase();

	private MBillSequenceInitDatabase() {
	}

	protected void init(IContext context) throws Throwable {

		IDBManager dbm = context.getDBM();
		String tabName = "SCM_SEQUENCE";

		if (!dbm.isExistTable(tabName)) {
			
			MidTable midTable = new MidTable(tabName);
		
			midTable.addVarcharField("KEY", 50);
			midTable.addIntField("ID");
		
			dbm.executePrepareUpdate(DBCreator.CreateTableSQL(dbm, midTable, 1), null);
		}
	}
}
