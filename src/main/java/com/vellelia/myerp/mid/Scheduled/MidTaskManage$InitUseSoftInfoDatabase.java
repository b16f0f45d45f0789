/*
 * Same s_UseSoftInfo table definition as the initializer nested under MidTaskFormula, here taking
 * the two unnamed column names from StringDecoder.decode; the class builds and discards one
 * instance when it loads.
 */
package com.vellelia.myerp.mid.Scheduled;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.StringDecoder;

class MidTaskManage$InitUseSoftInfoDatabase extends InitDatabase {
	static {
		new MidTaskManage$InitUseSoftInfoDatabase();
	}

	private MidTaskManage$InitUseSoftInfoDatabase() {
	}

	@Override
	protected void init(IContext ctx) throws Throwable {
		final MidTable midTable = new MidTable("s_UseSoftInfo");
		midTable.addIntField("StartDate");
		midTable.addIntField(StringDecoder.decode("890947522700882572389"));
		midTable.addVarcharField("sMachineCode", 50);
		midTable.addVarcharField(StringDecoder.decode("53271711344239"), 50);
		// The CREATE statement runs with no check for an existing table.
		ctx.getDBM().executeUpdate(DBCreator.CreateTableSQL(ctx.getDBM(), midTable, 1));
	}
}
