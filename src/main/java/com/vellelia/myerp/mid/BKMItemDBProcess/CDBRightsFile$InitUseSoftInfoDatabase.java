/*
 * Defines the s_UseSoftInfo table: the static block constructs the single instance. init adds two
 * int and two 50-character varchar columns, where two of the column names come from
 * Base34Codec7.fromDecimalText. It then runs the CREATE TABLE SQL that DBCreator builds.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.Base34Codec7;

class CDBRightsFile$InitUseSoftInfoDatabase extends InitDatabase {
	static {
		new CDBRightsFile$InitUseSoftInfoDatabase(); // 自动执行初始化
	}
	private CDBRightsFile$InitUseSoftInfoDatabase() {
	}
	@Override
	protected void init(IContext context) throws Throwable {
		MidTable m_Table = new MidTable("s_UseSoftInfo");
		m_Table.addIntField("StartDate");
		m_Table.addIntField(Base34Codec7.fromDecimalText("890947522700882572389"));
		m_Table.addVarcharField("sMachineCode", 50);
		m_Table.addVarcharField(Base34Codec7.fromDecimalText("53271711344239"), 50);
		context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), m_Table, 1));
	}
}
