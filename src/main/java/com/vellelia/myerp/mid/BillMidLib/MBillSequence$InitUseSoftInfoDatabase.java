/*
 * Creates the s_UseSoftInfo table from a context. Its columns are an integer StartDate, a
 * 50-character sMachineCode, and one integer and one 50-character column named by Base34Codec6
 * calls.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.Base34Codec6;

class MBillSequence$InitUseSoftInfoDatabase extends InitDatabase {
	
	static {
		
		// The constructor is private, so this static block is the only place an instance is made,
		// once, when the class is initialised.
		new MBillSequence$InitUseSoftInfoDatabase();
	}
	
	private MBillSequence$InitUseSoftInfoDatabase() {
	}
	
	protected void init(IContext context) throws Throwable {
		
		MidTable uisTable = new MidTable("s_UseSoftInfo");

		uisTable.addIntField("StartDate");
		uisTable.addIntField(Base34Codec6.decodeBigIntegerString("890947522700882572389"));
		uisTable.addVarcharField("sMachineCode", 50);
		uisTable.addVarcharField(Base34Codec6.decodeBigIntegerString("53271711344239"), 50);

		IDBManager dbm = context.getDBM();
		String sql = DBCreator.CreateTableSQL(context.getDBM(), uisTable, 1);
		dbm.executeUpdate(sql);
	}
	
}
