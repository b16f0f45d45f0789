/*
 * Moves dictionary records from Status -1 to Status 0 for one id, for its nested-set subtree, or
 * for every such row in scope when the id is not positive. If an IBillDocStore is provided, it
 * runs first and ends the call by returning INTERCEPT. The remaining paths choose the statement by
 * ParentID, NodeType column or foreign key, and every UPDATE starts from buildStartUseUpdateSQL.
 * Nothing is reopened or returned to the caller.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import unnamed.BillDocStoreProvider;
import unnamed.LicenseGuard6;

/**
 * 启用单据
 */

public final class OperationStartUse extends BillDocStoreProvider {
    public static void startUseBillByID(MBillContext context, String dictKey, Integer id) throws Throwable {
        LicenseGuard6.checkLicenseRandomly(context);

        IBillDocStore docStore = getBillDocStore();
        if (docStore != null) {
            IntfType intfType = docStore.doStartUseByID(context, dictKey, id);
            // INTERCEPT means the store did the work, so no UPDATE runs here.
            if (intfType == IntfType.INTERCEPT) {
                return;
            }
        }

        LicenseGuard6.checkLicenseByHash(context);

        BillMetaLinkedTable linkedTable = context.getBillMetaData().MetaTables.Item(dictKey).getLinkedTable();
        DBManager dbm = context.getDBM();

        Env env = context.getEnv();
        env.setDicKey(dictKey);

        // This text is concatenated directly after Status=-1 with no space, so it has to carry its
        // own leading separator.
        String sqlWhereCorpID = UtilSQL.pCorpID(env, linkedTable);

        // A zero or negative id enables every Status -1 row of the status table in scope.
        if (id.intValue() <= 0) {
             BillMetaTablePropItem tablePropItem = linkedTable.getTablePropItem(linkedTable.GetDicStatusFldLocation());
             String updateStart = buildStartUseUpdateSQL(context, tablePropItem);
             dbm.executeUpdate(updateStart + " WHERE Status=-1" + sqlWhereCorpID);
        } else {
            BillMetaTablePropItem tablePropItem = linkedTable.getDictPrimaryTable();
            final BillMetaField billMetaField = tablePropItem.GetPrimaryField();
            // 查找该ID及其所有下级节点的ID
            if (linkedTable.getDicHasParentID()) {
                // Selects the id and every descendant: rows whose tleft..tright fall within the
                // bounds of row id, so bounds 2..9 include 3..4 but not 10..11.
                String getIDBackSQL = String.format("select distinct a.%s,a.ParentID from %s A,%s B  where a.tleft>=b.tleft and a.tright<=b.tright and b.id=%s", billMetaField.DBColumnName,  tablePropItem.getTableName(), tablePropItem.getTableName(), id);
                BKRowSet tmpRSet = dbm.getResultSet(getIDBackSQL);

                // When no such id exists, there is nothing to enable.
                if (tmpRSet.bkSize() == 0) {
                    tmpRSet.close();
                    return;
                }
                String updateStart = "";
                tablePropItem = linkedTable.getTablePropItem(linkedTable.GetDicStatusFldLocation());
                updateStart = buildStartUseUpdateSQL(context, tablePropItem);
                updateStart = updateStart + " WHERE Status=-1" + sqlWhereCorpID;
                String updateSQL = "";
                // Builds an IN list from the primary keys in column 1. Ids 3 and 8 build 'IN
                // (3,8,', and left(length-1) drops the last comma, giving 'IN (3,8)'.
                updateSQL = updateStart + " AND " + tablePropItem.getDicIDField().DBColumnName +" IN (";
                for (int i = 0; i < tmpRSet.bkSize(); i++) {
                    tmpRSet.bkAbsolute(i + 1);
                    updateSQL = updateSQL + tmpRSet.bkGetString(1) + ",";
                }
                updateSQL = StringUtil.left(updateSQL, updateSQL.length() - 1) + ")";
                dbm.executeUpdate(updateSQL);
                tmpRSet.close();
            } else {

                BillMetaTablePropItem tableItem = linkedTable.getTablePropItem(linkedTable.GetDicStatusFldLocation());
                String updateStart = buildStartUseUpdateSQL(context, tableItem);

                String updateSql = "";
                // Whether NodeType is present comes from the table metadata here, not from the
                // database schema.
                if (tableItem.hasFieldByDBColumnName("NodeType")) {
                    BKRowSet tmpRSet;
                    tmpRSet = dbm.getResultSet(dbm.SQLForOpenByID(tableItem, id) + UtilSQL.pCorpID(env, tableItem));

                    tmpRSet.bkFirst();

                    // NodeType 0 enables just this row by ID. Any other value enables all Status
                    // -1 rows whose CODE begins with this row's code, so 02 matches 02 and 0201.
                    if (tmpRSet.bkGetInt("NodeType") == 0) {
                        updateSql = updateStart + " WHERE ID=" + tmpRSet.bkGetString("ID");
                    } else {
                        updateSql = updateStart + " WHERE Status= -1 ";
                        updateSql = updateSql + " AND CODE LIKE '" + escapeSqlLiteral(tmpRSet.bkGetString("Code")) + "%'";
                    }
                    tmpRSet.close();

                } else {
                    // Without NodeType on the status table, rows are reached through the foreign
                    // key, and NodeType and Code come from the primary dictionary row.
                    updateSql = updateStart + " WHERE Status= -1 ";

                    BillMetaTablePropItem dicTable = linkedTable.getDictPrimaryTable();
                    BKRowSet tmpRSet = dbm.getResultSet(dbm.SQLForOpenByID(dicTable, id) + UtilSQL.pCorpID(env, dicTable));
                    tmpRSet.bkFirst();

                    if (tmpRSet.bkGetInt("NodeType") == 0) {
                        updateSql = updateSql + " AND " + tableItem.getFKField().DBColumnName + " = " + id;
                    } else {
                        // Matches status rows whose key refers to any dictionary row whose Code
                        // starts with the selected code.
                        updateSql = updateSql + " AND " + tableItem.getFKField().DBColumnName + " IN (SELECT " +  billMetaField.DBColumnName + " FROM " + tablePropItem.getTableName() + " WHERE " + "Code" + " like '" + escapeSqlLiteral(tmpRSet.bkGetString("Code")) + "%')";
                    }
                    tmpRSet.close();
                }

                // The corporation scope is applied to the final statement on both NodeType paths.
                dbm.executeUpdate(updateSql + sqlWhereCorpID);
            }
        }
    }

    /**
     * 构建启用单据的UPDATE语句
     *
     * @throws Throwable
     */

    private static String buildStartUseUpdateSQL(MBillContext context, BillMetaTablePropItem tableItem) throws Throwable {
        LicenseGuard6.checkLicenseRandomly(context);
        // Returns only the head, for example UPDATE T SET Status=0,UpdateByID=7,UpdateTime=<db
        // timestamp>; callers append the WHERE clause.
        String updateStart = "UPDATE " + tableItem.TableName + " SET " + "Status" + "=0," + "UpdateByID" + "=" + context.getEnv().getOperatorID() + "," + "UpdateTime" + "=" + context.getDBM().SQLCurrentTimeStamp(false);
        if (context.getBillMetaData().UseVersionNumberAsLockNum) {
            // The version bump keeps Version_Number usable as an optimistic lock number.
            updateStart = updateStart + ", Version_Number=Version_Number+1";
        }
        return updateStart;
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
