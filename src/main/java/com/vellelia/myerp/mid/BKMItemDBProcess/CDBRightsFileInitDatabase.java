/*
 * Creates, when missing, the four tables behind data rights. SCM_DBRIGHTSEX and SCM_DBRIGHTS share
 * ItemID, UserID, RightsValue and a 50-character ItemKey. scm_dbrightscache holds per-role
 * RightFilter text, and GP_ROLEROLE links a ROLEID to a SubRoleID. Each table is checked with
 * isExistTable first, so running init again leaves existing tables untouched.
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
class CDBRightsFileInitDatabase extends InitDatabase {
	
    /**
     * Shared instance; its constructor is private, and CDBRightsFile runs its cache queries
     * through this instance's getResultSetFirst.
     */
    static final CDBRightsFileInitDatabase instance = new CDBRightsFileInitDatabase();
	
    private CDBRightsFileInitDatabase() {
        
    }
    
    @Override
    protected void init(IContext context) throws Throwable {
    	
        IDBManager dbm = context.getDBM();
        
        // 自定义的数据权限表
        if (!dbm.isExistTable("SCM_DBRIGHTSEX")) {
            MidTable m_Table = new MidTable("SCM_DBRIGHTSEX");
            m_Table.addIntField("ItemID");
            m_Table.addIntField("UserID");
            m_Table.addIntField("RightsValue");
            m_Table.addVarcharField("ItemKey", 50);
            dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, m_Table, 1));
        }

        if (!dbm.isExistTable("SCM_DBRIGHTS")) {
        	
            MidTable m_Table = new MidTable("SCM_DBRIGHTS");
            
            m_Table.addIntField("ItemID");
            m_Table.addIntField("UserID");
            m_Table.addIntField("RightsValue");
            m_Table.addVarcharField("ItemKey", 50);
            
            dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, m_Table, 1));
        }
        // 数据权限缓存表
        if (!dbm.isExistTable("scm_dbrightscache")) {
            MidTable m_Table = new MidTable("scm_dbrightscache");
            m_Table.addIntField("ID");
            // ItemKey is 32 characters here against 50 in the two rights tables; CDBRightsFile
            // matches it against upper-cased item keys.
            m_Table.addVarcharField("ItemKey", 32);
            m_Table.addIntField("RoleID");
            // RightFilter holds up to 1024 characters of filter text, which CDBRightsFile returns
            // trimmed.
            m_Table.addVarcharField("RightFilter", 1024);
            dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, m_Table, 1));
        }
        // 角色-子角色表
        if (!dbm.isExistTable("GP_ROLEROLE")) {
            MidTable m_Table = new MidTable("GP_ROLEROLE");
            m_Table.addIntField("ID");
            m_Table.addIntField("ROLEID");
            m_Table.addIntField("SubRoleID");
            dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, m_Table, 1));
        }
    }
    
}
