/*
 * Defines the s_UseSoftInfo table with StartDate, sMachineCode and two more columns whose names
 * come from LicenseCodec.decodeText. The static block constructs the single instance, and init
 * runs the CREATE TABLE SQL that DBCreator builds.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.LicenseCodec;

class CForItemService$InitUseSoftInfoDatabase extends InitDatabase {
    static {
        new CForItemService$InitUseSoftInfoDatabase(); // 自动执行初始化
    }
    
    private CForItemService$InitUseSoftInfoDatabase() {
    }
    
    @Override
    protected void init(IContext context) throws Throwable {
        MidTable m_Table = new MidTable("s_UseSoftInfo");
        m_Table.addIntField("StartDate");
        m_Table.addIntField(LicenseCodec.decodeText("890947522700882572389"));
        m_Table.addVarcharField("sMachineCode", 50);
        m_Table.addVarcharField(LicenseCodec.decodeText("53271711344239"), 50);

        context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), m_Table, 1));
    }
}
