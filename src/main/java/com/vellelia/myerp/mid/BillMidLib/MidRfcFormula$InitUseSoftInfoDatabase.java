/*
 * Creates the s_UseSoftInfo table with int columns StartDate and one named by
 * ReportCodec.fromEncodedNumber, and varchar(50) columns sMachineCode and another such name. The
 * static block makes the only instance at class load, and the private constructor stops any other.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.ReportCodec;

class MidRfcFormula$InitUseSoftInfoDatabase extends InitDatabase {
    @Override
    protected void init(IContext context) throws Throwable {
        MidTable table;
        (table = new MidTable("s_UseSoftInfo")).addIntField("StartDate");
        table.addIntField(ReportCodec.fromEncodedNumber("890947522700882572389"));
        table.addVarcharField("sMachineCode", 50);
        table.addVarcharField(ReportCodec.fromEncodedNumber("53271711344239"), 50);
        // CreateTableSQL turns the table definition into DDL for this database manager, which runs
        // it as an update. Failures propagate as Throwable.
        context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
    }

    // 类加载时创建一个实例
    static {
        new MidRfcFormula$InitUseSoftInfoDatabase();
    }

    private MidRfcFormula$InitUseSoftInfoDatabase() {
    }
}
