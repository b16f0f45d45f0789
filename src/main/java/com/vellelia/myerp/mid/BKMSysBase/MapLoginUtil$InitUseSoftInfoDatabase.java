/*
 * Creates the s_UseSoftInfo table with two int columns and two varchar(50) columns, two of whose
 * names come from StringDecryptor.decodeText at run time. The static block builds one instance
 * when the class is initialized, and the private constructor prevents construction elsewhere.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.StringDecryptor;

class MapLoginUtil$InitUseSoftInfoDatabase extends InitDatabase {

	static {
		new MapLoginUtil$InitUseSoftInfoDatabase();
	}

	private MapLoginUtil$InitUseSoftInfoDatabase() {

	}

	@Override
	protected void init(IContext context) throws Throwable {

		MidTable midTable = new MidTable("s_UseSoftInfo");

		midTable.addIntField("StartDate");
		midTable.addIntField(StringDecryptor.decodeText("890947522700882572389"));
		midTable.addVarcharField("sMachineCode", 50);
		midTable.addVarcharField(StringDecryptor.decodeText("53271711344239"), 50);

		String createTableSQL = DBCreator.CreateTableSQL(context.getDBM(), midTable, 1);
		context.getDBM().executeUpdate(createTableSQL);
	}
}
