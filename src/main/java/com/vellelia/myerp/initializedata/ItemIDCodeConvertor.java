/*
 * Translates between dictionary codes and numeric IDs while data is exported and imported, and
 * keeps track of references whose code could not be resolved yet. getIDByCode looks up a code in
 * the dictionary's primary table within the current cluster. It caches each answer by item key,
 * code and cluster ID, and promotes a status 0 entry to status 1 when it is referenced. When an
 * import cannot resolve a code, markCodeNotFound records the target table, row and column in a
 * side table. setAllCodeNotFound later replays those records, writes the resolved IDs back and
 * deletes the records it has applied.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;
import java.util.Map;

class ItemIDCodeConvertor implements IItemIDCodeConvertor {

    /**
     * Side table holding pending unresolved code references; markCodeNotFound creates it when it
     * is first needed.
     */
    private static final String TableName = "GS_InitDataItemNotFound";

    /**
     * Results keyed by item key, code and cluster ID. A code that was not found is stored as -1,
     * so later calls on this instance return -1 without querying again.
     */
    private Map<String, Integer> cache = new HashMap<>();

    @Override
    public int getIDByCode(MBillContext context, String itemKey, String code) throws Throwable {
        // A null or empty code means no reference; -1 is the not-found marker that callers test
        // for.
        if (code == null || code.length() == 0)
            return -1;
        // The cluster ID is part of the key because the query below can be filtered by cluster.
        String cacheKey = itemKey + "," + code + "," + context.getEnv().getClusterID();
        if (this.cache != null && this.cache.containsKey(cacheKey))
            return this.cache.get(cacheKey);
        BillMetaLinkedTable metaTable = context.getMetaTable(itemKey);
        int primaryTableIndex = metaTable.getDictPrimaryTableIndex();
        // Only rows with status 0 or 1 count. Single quotes in the code are doubled for the SQL
        // literal, for example a'b becomes a''b.
        String sql = "select " + metaTable.getTablePropItem(primaryTableIndex).getBillIDField().getDBColumnName()
                + ", status from " + metaTable.getTableName(Integer.valueOf(primaryTableIndex)) + " where code='"
                + code.replace("'", "''") + "' and (status = 0 or status = 1)";
        // Dictionaries without a cluster column are searched across all clusters.
        BillMetaField clusterField = metaTable.getTablePropItem(metaTable.getDictPrimaryTableIndex()).getClusterField();
        if (clusterField != null) {
            sql += " and " + clusterField.DBColumnName + "=" + context.getEnv().getClusterID();
        }
        BKRowSet rst = context.getDBM().getResultSet(sql);
        int result = -1;
        // Only the first matching row is used; column 1 is the ID column from the select list.
        if (rst.bkFirst()) {
            int id = rst.bkGetInt(1);
            int status = rst.bkGetInt("status");
            // Referencing a status 0 entry promotes it to status 1 in the database before the ID
            // is returned.
            if (status == 0) {
                sql = "update " + metaTable.getTableName(Integer.valueOf(primaryTableIndex)) + " set status = 1 where "
                        + metaTable.getTablePropItem(primaryTableIndex).getBillIDField().getDBColumnName() + "=" + id;
                context.getDBM().executeUpdate(sql);
            }
            result = id;
        }
        if (this.cache != null) {
            this.cache.put(cacheKey, result);
        }
        return result;
    }

    @Override
    public String getCodeByID(MBillContext context, String itemKey, int id) throws Throwable {
        // IDs of zero or below mean an empty reference and export as an empty code.
        if (id <= 0)
            return "";
        BillMetaLinkedTable metaTable = context.getMetaTable(itemKey);
        int primaryTableIndex = metaTable.getDictPrimaryTableIndex();
        String sql = "select code from " + metaTable.getTableName(Integer.valueOf(primaryTableIndex)) + " where "
                + metaTable.getTablePropItem(primaryTableIndex).getBillIDField().getDBColumnName() + "=" + id;
        BKRowSet rst = context.getDBM().getResultSet(sql);
        if (rst.bkFirst()) {
            return rst.bkGetString(1);
        }
        // A positive ID with no dictionary row is an error rather than an empty code, so the
        // export stops here.
        throw new RuntimeException("字典" + itemKey + "中不存在id为" + id + "的数据.");
    }

    /**
     * Shared by all instances; once this class has created the side table, the existence check is
     * skipped.
     */
    static boolean isTableCreated = false;

    @Override
    public void markCodeNotFound(MBillContext context, String tableName, String primaryColumn, int primaryValue,
            String fieldColumn, String itemKey, String codeValue) throws Throwable {
        DBManager dbm = context.getDBM();
        // The table stores clientID so that a replay can restore the cluster each reference was
        // recorded in.
        if (!ItemIDCodeConvertor.isTableCreated) {
            if (!dbm.isExistTable(ItemIDCodeConvertor.TableName)) {
                MidTable table = new MidTable(ItemIDCodeConvertor.TableName);
                table.addVarcharField("tableName", 100);
                table.addVarcharField("primaryColumn", 100);
                table.addIntField("primaryValue");
                table.addVarcharField("fieldColumn", 100);
                table.addVarcharField("itemKey", 100);
                table.addVarcharField("codeValue", 100);
                table.addIntField("clientID");
                dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, table, 1));
                ItemIDCodeConvertor.isTableCreated = true;
            }
        }
        // String.valueOf turns a null code into the text null, and doubling the quotes keeps the
        // code literal intact.
        dbm.executeUpdate("insert into " + ItemIDCodeConvertor.TableName + " (tableName, primaryColumn, primaryValue,"
                + " fieldColumn, itemKey, codeValue, clientID)" + " values ('" + tableName + "', '" + primaryColumn
                + "', " + primaryValue + ", '" + fieldColumn + "', '" + itemKey + "', '"
                + String.valueOf(codeValue).replace("'", "''") + "', " + context.getEnv().getClusterID() + ")");
    }

    @Override
    public void setAllCodeNotFound(MBillContext context) throws Throwable {
        // Without the side table there is nothing to replay.
        if (!ItemIDCodeConvertor.isTableCreated) {
            if (!context.getDBM().isExistTable(ItemIDCodeConvertor.TableName)) {
                return;
            }
        }
        // The replay runs in its own sub-context, whose cluster ID changes for each record; the
        // finally block always completes and closes it.
        MBillContext subContext = new MBillContext(context);
        try {
            DBManager dbm = subContext.getDBM();
            BKRowSet rst = dbm.getResultSet("select tableName, primaryColumn, primaryValue,"
                    + " fieldColumn, itemKey, codeValue, clientID from " + ItemIDCodeConvertor.TableName);
            rst.bkBeforeFirst();
            while (rst.bkNext()) {
                // Each record is resolved in the cluster it was recorded in, which also puts that
                // cluster into the cache key.
                subContext.getEnv().setClusterID(rst.bkGetInt("clientID"));
                int id = -1;
                try {
                    id = this.getIDByCode(subContext, rst.bkGetString("itemKey"), rst.bkGetString("codeValue"));
                } catch (Throwable e) {
                    // A failing lookup is logged and the record is left in place for a later
                    // replay.
                    DebugUtil.debug(e.getMessage());
                    continue;
                }
                // Codes that are still unresolved (-1) stay in the side table. A resolved code
                // patches the target column and deletes every record for that row and column.
                if (id > 0) {
                    String tableName = rst.bkGetString("tableName");
                    String primaryColumn = rst.bkGetString("primaryColumn");
                    int primaryValue = rst.bkGetInt("primaryValue");
                    String fieldColumn = rst.bkGetString("fieldColumn");
                    String sql = "update " + tableName + " set " + fieldColumn + "=" + id + " where " + primaryColumn
                            + "=" + primaryValue;
                    dbm.executeUpdate(sql);
                    dbm.executeUpdate("delete from " + ItemIDCodeConvertor.TableName + " where tableName='" + tableName
                            + "' and primaryColumn='" + primaryColumn + "' and primaryValue=" + primaryValue
                            + " and fieldColumn='" + fieldColumn + "'");
                }
            }
        } finally {
            subContext.setComplete();
            subContext.close();
        }
    }
}
