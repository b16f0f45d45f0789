package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.EncodingUtil2;

class SysFileBank$InitUseSoftInfoDatabase extends InitDatabase {
    static {
        new SysFileBank$InitUseSoftInfoDatabase();
    }

    private SysFileBank$InitUseSoftInfoDatabase() {
    }

    @Override
    protected void init(IContext context)
            throws Throwable {
        MidTable midTable = new MidTable("s_UseSoftInfo");
        midTable.addIntField("StartDate");
        midTable.addIntField(EncodingUtil2.decodeBigString("890947522700882572389"));
        midTable.addVarcharField("sMachineCode", 50);
        midTable.addVarcharField(EncodingUtil2.decodeBigString("53271711344239"), 50);
        context.getDBM()
                .executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), midTable, 1));
    }
}
