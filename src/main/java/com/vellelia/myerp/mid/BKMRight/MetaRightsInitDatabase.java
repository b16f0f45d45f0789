/*
 * Creates, when absent, four tables used by the role-rights code: SCM_METARIGHTSEX and
 * SCM_METARIGHTS for meta rights, GP_ROLEROLE for role nesting, and SCM_RoleProduct for role
 * product codes. Each table is checked on its own, so a run adds only the missing ones and leaves
 * existing tables and their data untouched.
 */
package com.vellelia.myerp.mid.BKMRight;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

public class MetaRightsInitDatabase extends InitDatabase {
    /**
     * The single shared instance, used by BKMRight for init and for executePrepareUpdateFirst; the
     * private constructor keeps it the only one.
     */
    public static final MetaRightsInitDatabase instance = new MetaRightsInitDatabase();

    @Override
    protected void init(IContext ctx) throws Throwable {
        IDBManager dbManager = ctx.getDBM();
        // SCM_METARIGHTSEX has the same columns as SCM_METARIGHTS; saveRoleRights writes the
        // first, and saveRoleProducts reads the second.
        if (!dbManager.isExistTable("SCM_METARIGHTSEX")) {
            MidTable midTable = new MidTable("SCM_METARIGHTSEX");
            midTable.addVarcharField("META_TYPE", 32);
            midTable.addVarcharField("META_KEY", 500);
            midTable.addIntField("META_NR_ROLE");
            dbManager.executeUpdate(DBCreator.CreateTableSQL(dbManager, midTable, 1));
        }
        if (!dbManager.isExistTable("SCM_METARIGHTS")) {
            MidTable midTable = new MidTable("SCM_METARIGHTS");
            midTable.addVarcharField("META_TYPE", 32);
            midTable.addVarcharField("META_KEY", 500);
            midTable.addIntField("META_NR_ROLE");
            dbManager.executeUpdate(DBCreator.CreateTableSQL(dbManager, midTable, 1));
        }
        if (!dbManager.isExistTable("GP_ROLEROLE")) {
            MidTable midTable = new MidTable("GP_ROLEROLE");
            midTable.addIntField("ID");
            midTable.addIntField("ROLEID");
            midTable.addIntField("SubRoleID");
            dbManager.executeUpdate(DBCreator.CreateTableSQL(dbManager, midTable, 1));
        }
        if (!dbManager.isExistTable("SCM_RoleProduct")) {
            MidTable midTable = new MidTable("SCM_RoleProduct");
            midTable.addIntField("RoleID");
            midTable.addVarcharField("ProductCode", 32);
            dbManager.executeUpdate(DBCreator.CreateTableSQL(dbManager, midTable, 1));
        }
    }

    private MetaRightsInitDatabase() {}
}
