/*
 * Defines an InitDatabase that creates s_UseSoftInfo with a StartDate int column, a machine-code
 * varchar and two more columns whose names come from StringDecryptor.decodeText.
 */
package com.vellelia.myerp.mid.Scheduled;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.StringDecryptor;

class MidTaskFormula$InitUseSoftInfoDatabase extends InitDatabase {
	static {
		// The instance built when the class loads is not kept in any field.
		new MidTaskFormula$InitUseSoftInfoDatabase();
	}

	private MidTaskFormula$InitUseSoftInfoDatabase() {
	}

	@Override
	protected void init(IContext ctx) throws Throwable {
		// Unlike the scheduled-task initializers, init issues the CREATE statement without first
		// checking whether the table exists.
		final MidTable midTable = new MidTable("s_UseSoftInfo");
		midTable.addIntField("StartDate");
		midTable.addIntField(StringDecryptor.decodeText("890947522700882572389"));
		midTable.addVarcharField("sMachineCode", 50);
		midTable.addVarcharField(StringDecryptor.decodeText("53271711344239"), 50);
		ctx.getDBM().executeUpdate(DBCreator.CreateTableSQL(ctx.getDBM(), midTable, 1));
	}
}
