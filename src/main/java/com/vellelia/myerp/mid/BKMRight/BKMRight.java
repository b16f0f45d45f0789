/*
 * Role rights upkeep for the middle tier: static entry points run SQL batches, replace a role's
 * meta and data rights, and rebuild the product codes a role may use. saveRoleRights and
 * saveRoleProducts write the tables that MetaRightsInitDatabase creates, and refreshAllRoleRights
 * sends every role through saveRoleProducts. For a non-admin role, the product set joins the
 * products of its menu-right tables with the NoNeedBill list, which loadNoNeedBills reads once and
 * keeps in a static cache. Failures inside the try blocks are rethrown unchecked through
 * sneakyThrow, so a boolean result is either true or an exception.
 */
package com.vellelia.myerp.mid.BKMRight;

import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.sql.PrepareLine;
import com.vellelia.myerp.common.sql.PrepareSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import unnamed.Base34Codec;
import unnamed.LicenseChecker;
import unnamed.NamedValueList;
import unnamed.MetaDataHelper2;

public class BKMRight {
    /**
     * Product codes from the NoNeedBill list. It is null until loadNoNeedBills first fills it and
     * is then kept for the life of the class, so later edits to OptRight.ini are not seen by later
     * calls.
     */
    private static String[] noNeedBillCache;

    /**
     * Creates the missing rights tables through the shared MetaRightsInitDatabase instance; the
     * other methods query and write those tables and expect them to exist.
     */
    public static void init(IContext paramIContext) throws Throwable {
        MetaRightsInitDatabase.instance.runInitDatabase(paramIContext);
    }

    /**
     * Returns true on success and never false, because any failure is rethrown instead.
     */
    public static boolean executeSqlBatch(MBillContext paramMBillContext, String[] paramArrayOfString) {
        try {
            LicenseChecker.checkByMathRandom(paramMBillContext);
            DBManager dBManager = paramMBillContext.getDBM();
            // Oracle and SQL Server run all statements in one anonymous block
            if (dBManager.getEnumDBType() == EnumDBType.edbtOracle || dBManager.getEnumDBType() == EnumDBType.edbtSQLServer) {
                // Only non-empty statements are joined, with semicolons between them; e.g.
                // {"a","","b"} sends " begin a;b; end;", and an array of only empty strings sends
                // nothing.
                String str = "";
                int b = 0;
                for (String str1 : paramArrayOfString) {
                    if (str1.length() > 0) {
                        if (b > 0)
                            str = str + ";";
                        str = str + str1;
                        b++;
                    }
                }
                if (str.length() > 0)
                    dBManager.executeUpdate(" begin " + str + "; end;");
            } else {
                // Each string, empty ones included, goes to executeUpdate in array order. A
                // failure stops the loop, and this method does not undo statements that already
                // ran.
                for (String str : paramArrayOfString)
                    dBManager.executeUpdate(str);
            }
            return true;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Rebuilds SCM_RoleProduct for each role in GP_Roles except ID -1 by calling saveRoleProducts
     * once per role; a failure on one role stops the roles after it.
     */
    public static void refreshAllRoleRights(MBillContext paramMBillContext) {
        try {
            LicenseChecker.checkByRandom(paramMBillContext);
            BKRowSet bKRowSet = paramMBillContext.executeSQL("select ID from GP_Roles where ID <> -1");
            for (BKBookmark bKBookmark : bKRowSet.getAllBookmark()) {
                // The cast assumes the driver returns ID as an Integer; any other numeric type
                // would raise ClassCastException.
                int i = (Integer) bKRowSet.bkGetObject(bKBookmark, "ID");
                saveRoleProducts(paramMBillContext, i);
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Batches the first array exactly as executeSqlBatch does, then calls
     * CDBRights.refreshUserRights once per string of the second array, only after all the SQL has
     * run.
     */
    public static boolean executeSqlAndRefreshRights(MBillContext paramMBillContext, String[] paramArrayOfString1, String[] paramArrayOfString2) {
        try {
            LicenseChecker.checkByRandom(paramMBillContext);
            DBManager dBManager = paramMBillContext.getDBM();
            if (dBManager.getEnumDBType() == EnumDBType.edbtOracle || dBManager.getEnumDBType() == EnumDBType.edbtSQLServer) {
                String str = "";
                int b = 0;
                for (String str1 : paramArrayOfString1) {
                    if (str1.length() > 0) {
                        if (b > 0)
                            str = str + ";";
                        str = str + str1;
                        b++;
                    }
                }
                if (str.length() > 0)
                    dBManager.executeUpdate(" begin " + str + "; end;");
            } else {
                for (String str : paramArrayOfString1)
                    dBManager.executeUpdate(str);
            }
            for (String str : paramArrayOfString2)
                CDBRights.refreshUserRights(paramMBillContext, str);
            return true;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Replaces the meta rights of role paramInt (paramBKRowSet1: META_TYPE, META_KEY) and its data
     * rights (paramBKRowSet2: ITEMID, RIGHTSVALUE, ITEMKEY) with the given rows. Deletes and
     * inserts are queued in one DBCommands and sent only by the executeUpdate at the end, so
     * nothing is written if building the queue fails.
     */
    public static boolean saveRoleRights(MBillContext paramMBillContext, int paramInt, BKRowSet paramBKRowSet1, BKRowSet paramBKRowSet2) {
        try {
            LicenseChecker.checkByMathRandom(paramMBillContext);
            Env env = paramMBillContext.getEnv();
            DebugUtil.debug("操作员" + env.getOperatorID() + "改变了角色" + paramInt + "的数据权限。");
            DBManager dBManager = paramMBillContext.getDBM();
            DBCommands dBCommands = new DBCommands(dBManager);
            dBCommands.setEnsureCapacity(false);
            dBCommands.add("delete from SCM_DBRIGHTSCACHE where ROLEID=" + paramInt);
            dBCommands.add("delete from SCM_DBRIGHTSEX where USERID=" + paramInt);
            dBCommands.add("delete from SCM_METARIGHTSEX where META_NR_ROLE=" + paramInt);
            // Roles that list this role as a SUBROLEID in GP_ROLEROLE also lose their
            // SCM_DBRIGHTSCACHE rows, so cached rights of roles that contain this one are cleared
            // too.
            BKRowSet bKRowSet = dBManager.getResultSet("select ROLEID from GP_ROLEROLE where SUBROLEID=" + paramInt);
            bKRowSet.bkBeforeFirst();
            while (bKRowSet.bkNext()) {
                int i = bKRowSet.bkGetInt(1);
                dBCommands.add("delete from SCM_DBRIGHTSCACHE where ROLEID=" + i);
            }
            PrepareSet prepareSet1 = new PrepareSet();
            dBCommands.addPrepareSet(prepareSet1);
            prepareSet1.setSql("insert into SCM_METARIGHTSEX(META_TYPE,META_KEY,META_NR_ROLE) values(?,?,?)");
            // Walks the caller's rowset from its first row and leaves its cursor past the last
            // row.
            paramBKRowSet1.bkFirst();
            while (!paramBKRowSet1.bkIsAfterLast()) {
                PrepareLine prepareLine = new PrepareLine();
                // The last argument is a java.sql.Types code: 12 is VARCHAR and 4 is INTEGER.
                prepareLine.addItem(1, paramBKRowSet1.bkGetString("META_TYPE"), false, 12);
                prepareLine.addItem(2, paramBKRowSet1.bkGetString("META_KEY"), false, 12);
                prepareLine.addItem(3, Integer.valueOf(paramInt), false, 4);
                prepareSet1.addRow(prepareLine);
                paramBKRowSet1.bkNext();
            }
            PrepareSet prepareSet2 = new PrepareSet();
            dBCommands.addPrepareSet(prepareSet2);
            prepareSet2.setSql("insert into SCM_DBRIGHTSEX(ITEMID,USERID,RIGHTSVALUE,ITEMKEY) values(?,?,?,?)");
            paramBKRowSet2.bkFirst();
            while (!paramBKRowSet2.bkIsAfterLast()) {
                PrepareLine prepareLine = new PrepareLine();
                prepareLine.addItem(1, Integer.valueOf(paramBKRowSet2.bkGetInt("ITEMID")), false, 4);
                // The role id goes into the USERID column, which matches the delete from
                // SCM_DBRIGHTSEX above.
                prepareLine.addItem(2, Integer.valueOf(paramInt), false, 4);
                prepareLine.addItem(3, Integer.valueOf(paramBKRowSet2.bkGetInt("RIGHTSVALUE")), false, 4);
                prepareLine.addItem(4, paramBKRowSet2.bkGetString("ITEMKEY"), false, 12);
                prepareSet2.addRow(prepareLine);
                paramBKRowSet2.bkNext();
            }
            dBCommands.executeUpdate();
            return true;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Recomputes the product codes role paramInt may use and rewrites its SCM_RoleProduct rows. An
     * admin role gets every value of every section in MetaDataHelper2.cache. Any other role gets
     * the product keys of the tables its AllMenuRight entries name, plus the NoNeedBill products.
     * A HashSet drops duplicates, so each code is inserted once.
     */
    public static void saveRoleProducts(MBillContext paramMBillContext, int paramInt) {
        try {
            LicenseChecker.checkByTime(paramMBillContext);
            String[] arrayOfString;
            if (CDBRights.isAdminRole(paramMBillContext, paramInt)) {
                HashSet<Object> hashSet = new HashSet();
                for (NamedValueList namedValueList : (Collection<NamedValueList>) MetaDataHelper2.cache.sections.values()) {
                    String[] arrayOfString1;
                    int i = (arrayOfString1 = namedValueList.values).length;
                    for (int b = 0; b < i; b++) {
                        String str = arrayOfString1[b];
                        hashSet.add(str);
                    }
                }
                arrayOfString = hashSet.<String>toArray(ArrayUtils.EMPTY_STRING_ARRAY);
            } else {
                HashSet<Object> hashSet = new HashSet();
                BKRowSet bKRowSet = paramMBillContext.getPrepareResultSet("select meta_key from SCM_METARIGHTS where meta_type = 'AllMenuRight' and META_NR_ROLE = ?", new Object[] { Integer.valueOf(paramInt) });
                BillMetaTableCollection billMetaTableCollection = paramMBillContext.getBillMetaData().MetaTables;
                for (BKBookmark bKBookmark : bKRowSet.getAllBookmark()) {
                    String str1 = (String)bKRowSet.bkGetObject(bKBookmark, "meta_key");
                    // The table name is the text after the last comma, up to the first '|'; e.g.
                    // "x,y,SO_Order|1" yields "SO_Order". Names not in the bill metadata add
                    // nothing.
                    str1 = StringUtils.substringAfterLast(str1, ",");
                    str1 = StringUtils.substringBefore(str1, "|");
                    if (billMetaTableCollection.exists(str1)) {
                        String[] arrayOfString1 = YigoLicenseUtil.getProductKeysOfTable(billMetaTableCollection.ItemNotNull(str1));
                        int i;
                        int b;
                        // arrayOfString is used as scratch space in this loop; it is reassigned
                        // from the set after the loop, so its final value is not affected.
                        for (i = (arrayOfString = arrayOfString1).length, b = 0; b < i; b++) {
                            String str = arrayOfString[b];
                            hashSet.add(str);
                        }
                    }
                }
                String[] arrayOfString1;
                // NoNeedBill products are added for every non-admin role, whatever its menu
                // rights.
                int i = (arrayOfString1 = loadNoNeedBills(paramMBillContext)).length;
                for (int b = 0; b < i; b++) {
                    String str = arrayOfString1[b];
                    hashSet.add(str);
                }
                arrayOfString = hashSet.<String>toArray(ArrayUtils.EMPTY_STRING_ARRAY);
            }
            // The old rows are deleted before the inserts, so the table ends up holding exactly
            // the new set.
            MetaRightsInitDatabase.instance.executePrepareUpdateFirst(paramMBillContext, "delete from SCM_RoleProduct where roleID = ?", new Object[] { Integer.valueOf(paramInt) });
            int i;
            int b;
            for (i = arrayOfString.length, b = 0; b < i; b++) {
                String str = arrayOfString[b];
                paramMBillContext.executePrepareUpdate("insert into SCM_RoleProduct (roleID, productCode) values (?, ?)", new Object[] { Integer.valueOf(paramInt), str });
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns the product keys of the tables listed under NoNeedBill in section NoDict of
     * Module\SCM\OptRight.ini, under the config path. The array is built on the first call and
     * served from the static cache after that; a missing value caches an empty array.
     */
    private static String[] loadNoNeedBills(MBillContext paramMBillContext) {
        try {
            LicenseChecker.checkByTime(paramMBillContext);
            if (noNeedBillCache == null)
                synchronized (BKMRight.class) {
                    String str1 = "Module\\SCM\\";
                    String str2 = str1 + "OptRight.ini";
                    str2 = FilePathIngoreCase.getPath(ConfigManager.getInstance().getConfig("").path + File.separator + str2);
                    IniReader iniReader = new IniReader(str2);
                    String str3 = iniReader.getValue("NoDict", "NoNeedBill");
                    if (str3 == null) {
                        noNeedBillCache = ArrayUtils.EMPTY_STRING_ARRAY;
                    } else {
                        BillMetaTableCollection billMetaTableCollection = paramMBillContext.getBillMetaData().MetaTables;
                        // The value is a comma-separated list of table names. StringUtils.split
                        // drops empty entries, and names missing from the bill metadata add
                        // nothing.
                        String[] arrayOfString1 = StringUtils.split(str3, ",");
                        HashSet<Object> hashSet = new HashSet();
                        String[] arrayOfString2;
                        int i = (arrayOfString2 = arrayOfString1).length;
                        for (int b = 0; b < i; b++) {
                            String str = arrayOfString2[b];
                            if (billMetaTableCollection.exists(str)) {
                                String[] arrayOfString = YigoLicenseUtil.getProductKeysOfTable(billMetaTableCollection.ItemNotNull(str));
                                int j;
                                int b1;
                                // arrayOfString1 is reused to hold product keys; the outer loop
                                // already iterates over its copy in arrayOfString2, so walking the
                                // table names is unaffected.
                                for (j = (arrayOfString1 = arrayOfString).length, b1 = 0; b1 < j; b1++) {
                                    String str4 = arrayOfString1[b1];
                                    hashSet.add(str4);
                                }
                            }
                        }
                        noNeedBillCache = (String[])hashSet.<String>toArray(ArrayUtils.EMPTY_STRING_ARRAY);
                    }
                }
            return noNeedBillCache;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Sets up table s_UseSoftInfo. Its static block builds the only instance, since the
     * constructor is private.
     */
    static class InitUseSoftInfoDatabase extends InitDatabase {
        static {
            new InitUseSoftInfoDatabase();
        }

        @Override
        protected void init(IContext paramIContext) throws Throwable {
            // Unlike MetaRightsInitDatabase, this creates the table without first checking whether
            // it exists.
            paramIContext.getDBM().executeUpdate(DBCreator.CreateTableSQL(paramIContext.getDBM(), createMidTable(), 1));
        }

        private MidTable createMidTable() {
            MidTable midTable = new MidTable("s_UseSoftInfo");
            midTable.addIntField("StartDate");
            midTable.addIntField(Base34Codec.decodeText("890947522700882572389"));
            midTable.addVarcharField("sMachineCode", 50);
            midTable.addVarcharField(Base34Codec.decodeText("53271711344239"), 50);
            return midTable;
        }

        private InitUseSoftInfoDatabase() {}
    }
}
