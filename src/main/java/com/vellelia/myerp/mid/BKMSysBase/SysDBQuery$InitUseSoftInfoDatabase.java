/*
 * Defines the s_UseSoftInfo table and runs the generated CREATE statement on the context's DB
 * manager. The table has an integer StartDate, a 50-character sMachineCode, and two further
 * columns whose names Base34Codec2.decodeBigString produces at runtime. The static initializer
 * constructs an instance when the class is initialized.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.Base34Codec2;

class SysDBQuery$InitUseSoftInfoDatabase extends InitDatabase {

	static {
		InitDatabase d = new SysDBQuery$InitUseSoftInfoDatabase();
	}

	private SysDBQuery$InitUseSoftInfoDatabase() {
	}

	@Override
	protected void init(IContext context) throws Throwable {
		MidTable table = new MidTable("s_UseSoftInfo");
		table.addIntField("StartDate");
		table.addIntField(Base34Codec2.decodeBigString("890947522700882572389"));
		table.addVarcharField("sMachineCode", 50);
		table.addVarcharField(Base34Codec2.decodeBigString("53271711344239"), 50);
		context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
	}
}
