/*
 * Creates the s_UseSoftInfo table through a single private instance: init describes two integer
 * and two 50-character varchar columns, then creates the table on the context's database.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.RadixCodec2;

// 软件在用机器信息
class InitUseSoftInfoDatabase extends InitDatabase {
	private static final InitUseSoftInfoDatabase INSTANCE = new InitUseSoftInfoDatabase();

	private InitUseSoftInfoDatabase() {
	}

	@Override
	protected void init(IContext context) throws Throwable {
		MidTable table = new MidTable("s_UseSoftInfo");
		table.addIntField("StartDate");
		table.addIntField(RadixCodec2.fromDecimalText("890947522700882572389"));
		table.addVarcharField("sMachineCode", 50);
		table.addVarcharField(RadixCodec2.fromDecimalText("53271711344239"), 50);

		// CreateTableSQL turns the table description into DDL, which then runs as an update on the
		// same DBM.
		context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
	}
}
