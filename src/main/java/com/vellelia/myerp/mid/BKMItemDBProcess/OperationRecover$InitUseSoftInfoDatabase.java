/*
 * Creates the s_UseSoftInfo table, with two integer and two 50-character varchar columns, some of
 * whose names are decoded at run time, by running the CREATE TABLE SQL that DBCreator builds.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.SerialCodec;

class OperationRecover$InitUseSoftInfoDatabase extends InitDatabase {
    private OperationRecover$InitUseSoftInfoDatabase() {
    }

    static {
        // An instance is constructed once, when the class is initialized; the private constructor
        // blocks construction from outside the class.
        new OperationRecover$InitUseSoftInfoDatabase();
    }

    @Override
    protected void init(IContext context) throws Throwable {
        MidTable table;
        (table = new MidTable("s_UseSoftInfo")).addIntField("StartDate");
        table.addIntField(SerialCodec.decodeSecret("890947522700882572389"));
        table.addVarcharField("sMachineCode", 50);
        table.addVarcharField(SerialCodec.decodeSecret("53271711344239"), 50);
        context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
    }
}
