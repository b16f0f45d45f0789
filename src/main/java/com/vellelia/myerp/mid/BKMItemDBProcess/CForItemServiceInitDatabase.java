/*
 * Creates SCM_ITEMMAINTAIN when it does not exist, with a 30-character ItemKey and integer ID,
 * TLeft, TRight and ChangeValue columns. CForItemService reads its change summaries through the
 * shared instance declared here.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

/**
 * 初始化数据库
 */
public class CForItemServiceInitDatabase extends InitDatabase {
    
    /**
     * The only instance, since the constructor is private; CForItemService uses it for init and
     * for its max and summary queries.
     */
    static final CForItemServiceInitDatabase instance = new CForItemServiceInitDatabase();

    private CForItemServiceInitDatabase() {
        
    }
    
    @Override
    protected void init(IContext context) throws Throwable {
        IDBManager dbm = context.getDBM();
        if (!dbm.isExistTable("SCM_ITEMMAINTAIN")) {
            MidTable m_Table = new MidTable("SCM_ITEMMAINTAIN");
            m_Table.addVarcharField("ItemKey", 30);
            m_Table.addIntField("ID");
            m_Table.addIntField("TLeft");
            m_Table.addIntField("TRight");
            m_Table.addIntField("ChangeValue");
            dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, m_Table, 1));
        }
    }
    
}
